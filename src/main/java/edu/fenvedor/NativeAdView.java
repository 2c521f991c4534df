/*
 * Inflates a native ad layout by resource name, lays it over the whole activity content and keeps
 * its parts in static fields, which refer to the most recent create call. Callers fill the title,
 * text, images and buttons through those fields and put the ad into the returned native_container.
 * addLogo then marks the ad in the bottom-left corner of native_rl with a bitmap or a text. create
 * must run before addLogo, since addLogo uses mRelativeLayout.
 */
package edu.fenvedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/** The native ad's views, from the layouts vivo_native_view (full) and vivo_native_img (strip). */
public class NativeAdView {
	public static LinearLayout root;
	public static RelativeLayout mRelativeLayout;
	public static ImageView img_poster;
	public static ImageView img_icon;
	public static TextView title;
	public static TextView desc;
	public static Button button_AD;
	public static View button_close;

	public static VivoNativeAdContainer createView(Activity act) {
		return create(act, "vivo_native_view");
	}
	public static VivoNativeAdContainer createImgView(Activity act) {
		return create(act, "vivo_native_img");
	}
	private static VivoNativeAdContainer create(Activity act, String layout) {
		// Inflated with no parent, so the layout root's own params are dropped; addContentView
		// below gives it full-size params.
		root = (LinearLayout) LayoutInflater.from(act).inflate(Comm.getResId(layout, "layout"), null);
		mRelativeLayout = root.findViewById(Comm.getResId("native_rl", "id"));
		// An id the layout lacks gives null, so after createImgView the strip layout's absent
		// parts, such as title, are null.
		img_poster = root.findViewById(Comm.getResId("img_poster", "id"));
		img_icon = root.findViewById(Comm.getResId("img_icon", "id"));
		title = root.findViewById(Comm.getResId("title", "id"));
		desc = root.findViewById(Comm.getResId("desc", "id"));
		button_AD = root.findViewById(Comm.getResId("button_AD", "id"));
		button_close = root.findViewById(Comm.getResId("button_close", "id"));
		// Added as a new top child of the activity content, filling it.
		act.addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The container inside root is returned, not root itself.
		return root.findViewById(Comm.getResId("native_container", "id"));
	}
	public static void addLogo(Bitmap logo) {
		ImageView view = new ImageView(mRelativeLayout.getContext());
		view.setImageBitmap(logo);
		addToCorner(view);
	}
	public static void addLogo(String logo) {
		TextView view = new TextView(mRelativeLayout.getContext());
		view.setText(logo);
		view.setTextColor(Color.WHITE);
		// White text on semi-transparent black stays readable over any image.
		view.setBackgroundColor(0x99000000);
		addToCorner(view);
	}
	private static void addToCorner(View view) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with ALIGN_PARENT_LEFT, this pins the mark to the bottom-left corner of
		// native_rl; added last, it draws above the other children.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRelativeLayout.addView(view, lp);
	}
}
