/*
 * Holds static values shared between screens (paths, a selected bitmap, from_create) and helpers
 * that size views and bitmaps relative to a 1080 × 1920 reference screen.
 */
package com.elletia.addfaceonvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

public class COM_ELLETIA_Utl {

    public static String PATH, image_path, music_path;
    public static Bitmap selected_Bitmap;
    public static int from_create=0;

    /**
     * Returns the text after the last dot; with no dot lastIndexOf gives -1, so "clip" returns
     * "clip" and "a.mp4" returns "mp4".
     */
    public static String getFileExtension(String str) {
        String name = new File(str).getName();
        try {
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Square side = screen width × bitmap height / 1080, e.g. a 720 px screen and a 60 px tall
     * bitmap give 40 × 40.
     */
    public static Bitmap createThumb(Context activity, Bitmap bitmap) {
        int wid = activity.getResources().getDisplayMetrics().widthPixels * bitmap.getHeight() / 1080;
        return Bitmap.createScaledBitmap(bitmap, wid, wid, true);
    }


    /**
     * Scales from the 1080 × 1920 reference with integer division, e.g. 145 × 27 on a 1440 × 2560
     * screen becomes 193 × 36.
     */
    public static void SetUIRelative(Context activity, View view, int i, int i2) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * i / 1080, activity.getResources().getDisplayMetrics().heightPixels * i2 / 1920));
    }

    public static void SetUILinear(Context activity, View view, int i, int i2) {
        view.setLayoutParams(new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * i / 1080, activity.getResources().getDisplayMetrics().heightPixels * i2 / 1920));
    }

}
