/*
 * Keeps process-wide static state: an int field, a shared Camera and a list of activities that
 * addActivityList appends to, duplicates included.
 */
package com.example.test;

import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;

public class IDCardHolderTool {

	public static int first = 0;

    public static Camera mCamera;
    /**
     * 已登记的 Activity 列表
     */
    public static ArrayList<Activity> holderlist = new ArrayList<Activity>();

    public static void addActivityList(Activity activity) {
        // The list is public and non-final, so it is recreated here if it was set to null.
        if (holderlist == null)
        	holderlist = new ArrayList<Activity>();
        holderlist.add(activity);
    }
}
