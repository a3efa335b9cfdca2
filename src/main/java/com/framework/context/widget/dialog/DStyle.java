/*
 * Dialog size settings, computed once at class load from SysInfo values.
 */
package com.framework.context.widget.dialog;

import com.framework.system.SysInfo;

/**
 *定义Dialog的相关配置
 */
public class DStyle {

    /**
     * 默认Dialog的宽度 (可指定屏幕百分比等)
     */
    private static float standardScreen = 5;
    public static float dialogRateSize = 0.8f;
    /**
     * Example: screenWidth 1080 and screenSize 6 give 1080*0.8/6*5 = 720; a screenSize of 5 or
     * less gives 864.
     */
    public static int dialogWidth = SysInfo.screenSize > standardScreen ? (int) (SysInfo.screenWidth * dialogRateSize / SysInfo.screenSize * standardScreen) : (int) (SysInfo.screenWidth * dialogRateSize);

    public final static int NS = 0x00;
    public final static int ANB = 0x01;
}
