/*
 * A no-argument action; Kb uses it both for a slot's task and for its done callback.
 */
package edu;

public interface Cb {
	void callback();
}
