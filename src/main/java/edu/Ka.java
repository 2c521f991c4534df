/*
 * Reads ka.json once, when the class loads, into nested HashMaps of strings. init, given the game
 * activity, then turns each kds entry into a Kb slot. showKds is the game's way in: it checks the
 * slot and its kdStrategy switch, records the caller's what on the slot and runs the slot's task,
 * whose done callback later sends that what back to Unity. The readiness map is written through
 * setReady and read through isReady. init must run before alert(String), toast or showKds, since
 * they use the stored activity and slots.
 */
package edu;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import edu.fenvedor.Comm;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Scanner;

import org.json.JSONObject;

/** The game framework that Comm calls: settings (ka.json), log, dialogs, readiness and the ad slots. */
public class Ka {
	/**
	 * Public and mutable: Kb and other code read it at call time, so entries put here take effect
	 * on the next read.
	 */
	public static HashMap c = load();
	private static Activity mainActivity;
	private static final HashMap<String, Boolean> ready = new HashMap<String, Boolean>();
	private static final HashMap<Integer, Kb> kbs = new HashMap<Integer, Kb>();

	private static HashMap load() {
		try (InputStream in = Ka.class.getClassLoader().getResourceAsStream("ka.json")) {
			// The \\A delimiter makes next() return the whole stream as one token. A missing or
			// unreadable file becomes an IllegalStateException, which fails the class's static
			// initialisation.
			return (HashMap) toValue(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		} catch (Exception e) {
			throw new IllegalStateException("ka.json unreadable", e);
		}
	}
	private static Object toValue(Object json) {
		// Anything that isn't an object, including numbers, booleans and arrays, is kept as its
		// string form, so 0 becomes "0" and true becomes "true"; callers parse or compare strings.
		if (!(json instanceof JSONObject)) return String.valueOf(json);
		JSONObject o = (JSONObject) json;
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			// Nested objects recurse, so kds and each of its slots become HashMaps keyed by
			// string.
			map.put(key, toValue(o.opt(key)));
		}
		return map;
	}
	public static void logi(String msg) {
		Log.i("Ka", msg);
	}
	public static void loge(String msg) {
		Log.e("Ka", msg);
	}
	public static void alert(final Activity act, final String msg) {
		act.runOnUiThread(() -> new AlertDialog.Builder(act).setMessage(msg).setPositiveButton("确定", null).show());
	}
	public static void alert(String msg) {
		alert(mainActivity, msg);
	}
	public static void toast(final String msg) {
		mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show());
	}
	public static void unitySendMessage(String obj, String fn, String msg) {
		UnityPlayer.UnitySendMessage(obj, fn, msg);
	}
	public static void setReady(String type, boolean isReady) {
		ready.put(type, isReady);
	}
	/**
	 * A type that was never set reads as false.
	 */
	public static boolean isReady(String type) {
		return Boolean.TRUE.equals(ready.get(type));
	}
	public static int isTest() {
		// Expects is_test to hold an integer string; a missing key or other text throws.
		return Integer.parseInt(c.get("is_test").toString());
	}
	public static boolean h(int kId, String key, boolean def) {
		// Slots are looked up by the kId's decimal string, matching the JSON object keys; c must
		// hold kds.
		HashMap kd = (HashMap) ((HashMap) c.get("kds")).get(String.valueOf(kId));
		// A missing slot or key gives def. A present value is true only when it is "1" or "true",
		// so "0", "false" or any other text is false.
		if (kd == null || kd.get(key) == null) return def;
		return kd.get(key).equals("1") || kd.get(key).equals("true");
	}
	public static void init(Activity act) {
		mainActivity = act;
		// Clearing first lets a new activity rebuild the slots from the current settings instead
		// of adding to the old ones.
		kbs.clear();
		// Keeps each ad type once, in the order first seen, so Comm.initAD runs once per type,
		// after every slot's task has been created.
		LinkedHashSet<String> types = new LinkedHashSet<String>();
		for (Object kd : ((HashMap) c.get("kds")).values()) {
			Kb kb = new Kb((HashMap) kd);
			// Slots are keyed by their own kId field, not by the key they had under kds.
			kbs.put(Integer.parseInt(((HashMap) kd).get("kId").toString()), kb);
			types.add(kb.type);
		}
		for (String type : types) Comm.initAD(type);
	}
	public static void showKds(int kId, String what, String pointCode) {
		Kb kb = kbs.get(kId);
		// Refused when the slot is unknown, or, outside test mode, when its kdStrategy is off; a
		// slot with no kdStrategy counts as on, and with is_test "1" the switch is not checked.
		// Example: kdStrategy "0" with is_test "0" is refused; with is_test "1" it runs.
		if (kb == null || (isTest() == 0 && !h(kId, "kdStrategy", true))) {
			logi("===> showKds refused:" + kId);
			return;
		}
		Comm.onShowKds(kb.type, kId, what, pointCode);
		// what is stored before the task runs, so the done callback sends the what of this call.
		kb.what = what;
		kb.task.callback();
	}
}
