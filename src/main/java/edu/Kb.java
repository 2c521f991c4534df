/*
 * Holds one slot's ad type, the task Comm builds for it and the what of its latest show. The done
 * callback reads what and its Unity target when it runs.
 */
package edu;

import java.util.HashMap;

import edu.fenvedor.Comm;

/** One ad slot of the settings' kds: its task shows the ad, its done callback tells the game. */
public class Kb {
	public final String type;
	/**
	 * Set by Ka.showKds; empty until the first show.
	 */
	String what = "";
	final Cb task;

	public Kb(HashMap conf) {
		type = conf.get("type").toString();
		// type is set first, and this is passed so the task can reach the done callback.
		task = Comm.createTask(type, this, conf);
	}
	public Cb getDoneCallback() {
		return () -> Ka.unitySendMessage(Ka.c.get("kd_done_object").toString(), Ka.c.get("kd_done_fn").toString(), what);
	}
}
