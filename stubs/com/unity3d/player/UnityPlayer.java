/* Stand-in for the Unity engine's player (the engine is not rebuilt): a plain view, and a log of what the game receives. */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
	public UnityPlayer(Context ctx) {
		super(ctx);
		setBackgroundColor(Color.rgb(20, 60, 40));
	}
	public static void UnitySendMessage(String obj, String fn, String msg) {
		Log.i("Unity", obj + "." + fn + "(" + msg + ")");
	}
}
