/*
 * Static toast helpers that use the application context, so they work without an Activity once
 * BaseApplication is initialised; a null or empty message shows the stored network-error text
 * instead.
 */
package com.framework.context.widget;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.framework.context.BaseApplication;
import com.framework.system.SysInfo;

/**
 * 自定义Toast工具类
 */
public class MToast {
    private static String errorMessage = "网络数据异常";

    /**
     * 显示网络异常或其他错误
     */
    public static void show(String msg) {
        if (TextUtils.isEmpty(msg))
            msg = MToast.errorMessage;
        Toast toast = Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示网络异常或其他错误
     */
    public static void show(String msg, int margin) {
        if (TextUtils.isEmpty(msg))
            msg = MToast.errorMessage;
        Toast toast = Toast.makeText(BaseApplication.getContext(), msg,
                Toast.LENGTH_SHORT);

        // Shown at the bottom of the screen, raised by whatever SysInfo.dp returns for margin.
        toast.setGravity(Gravity.BOTTOM,0,SysInfo.dp(margin));
        toast.show();
    }
}
