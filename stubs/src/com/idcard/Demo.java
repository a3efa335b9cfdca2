package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the vendor's native ID-card OCR engine (a JNI library that is not available here).
 * Its licence has run out: initengine reports the engine expired (100), so the callers' expiry
 * check stays in force. It recognises nothing: RunOCR fails and no field or head photo is read.
 * Only the members that the app calls are here.
 */
public class Demo {

	/** 引擎初始化：1 成功，100 过期 */
	public int initengine(Context context) {
		return 100;
	}

	/** 引擎释放：1 成功 */
	public int uinitengine() {
		return 1;
	}

	public String GetEngineVersion() {
		return "0";
	}

	/** 设置引擎参数 */
	public static int SetParam(int param, int value) {
		return 1;
	}

	/** 载入待识别图像 */
	public static int LoadMemBitMap(Bitmap bitmap) {
		return 1;
	}

	/** 释放图像 */
	public static void FreeImage() {
	}

	/** 识别：1 成功；过期的引擎什么也识别不了 */
	public int RunOCR(Bitmap bitmap) {
		return 0;
	}

	/** 识别出的字段，无则为空 */
	public String GetFieldString(int field) {
		return "";
	}

	/** 人像数据，无则为 null */
	public static byte[] GetHeadImgBuf() {
		return null;
	}

	public static int GetHeadImgBufSize() {
		return 0;
	}
}
