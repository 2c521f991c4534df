/*
 * Unity's player activity, with Comm's channel setup and then Ka's ad slots started in onCreate,
 * in that order. Every lifecycle step and activity result is passed to Comm after Unity's own
 * handling. Destruction is the exception: there Comm goes first.
 */
package edu.fenvedor;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import edu.Ka;

/** The game's activity: starts the channel layer and the ad slots, and forwards its lifecycle to Comm. */
public class MainActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.unityInit(this);
		Ka.init(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Comm.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Comm.onPause(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Comm.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		Comm.onStop();
	}
	@Override
	protected void onDestroy() {
		// Comm runs before super.onDestroy; it detaches the icon and express views, as StartTest
		// checks.
		Comm.onDestroy(this);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Comm.onActivityResult(requestCode, resultCode, data);
	}
}
