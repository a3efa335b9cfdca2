/*
 * Tracks every created Activity and also acts as the uncaught-exception handler that writes a
 * crash report and then shuts the app down. BaseActivity registers each instance through
 * putActivity, which stores it in a map keyed by its toString() and pushes it on a stack whose top
 * is the current activity, and drops it through removeActivity when it is destroyed. On a crash, uncaughtException first writes the report, then finishes
 * every mapped activity and kills the process, so the report reaches disk before the process ends.
 * One shared instance comes from getInstance.
 */
package com.framework.context;

import android.app.Activity;

import com.framework.system.SysInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 管理Activity生命周期的类
 * 
 */
public class ActivityManager implements Thread.UncaughtExceptionHandler {
	private static ActivityManager INSTANCE;
	//log文件的后缀名
	private final static String CRASH_REPORTER_EXTENSION = ".log";
	

	
    // 保存在栈中的所有Activity
    private Stack<Activity> activityStack = new Stack<Activity>();

    // 保存在Map中的所有Activity
    private Map<String, Activity> activityMap = new HashMap<String, Activity>();
    
    /**
     * Shared report buffer: each crash appends its sections here, and the whole buffer content is
     * what gets written to the file.
     */
    private StringBuffer sb = new StringBuffer();

    private ActivityManager() {
    }
    
    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        // Iterates the map, which holds one entry per distinct toString() key.
        for (String target : activityMap.keySet()) {

            activityMap.get(target).finish();
        }
    }
    
    public void putActivity(Activity a) {
        // The key is Activity.toString(), so finishActivity and activityIsFinished only match when
        // they are given that same string.
        activityMap.put(a.toString(), a);
        activityStack.push(a);
    }
    
    /**
     * 移除已关闭的Activity, BaseActivity在onDestroy时调用
     */
    public void removeActivity(Activity a) {
        activityMap.remove(a.toString());
        activityStack.remove(a);
    }
    
    /**
     * 删除Activity
     * 
     */
    public void finishActivity(String targetClassName) {
        // Does nothing on an empty map and ignores a key that is not present; gc is requested only
        // when the map is non-empty.
        if ((activityMap != null) && (activityMap.size() > 0)) {
            Activity a = activityMap.get(targetClassName);
            if (a != null) {
                a.finish();
                removeActivity(a);
            }
            System.gc();
        }
    }
    
    public Activity getCurrentActivity() {
        // peek returns the most recently pushed activity still registered and throws
        // EmptyStackException when there is none.
        return activityStack.peek();
    }
    
    public boolean activityIsFinished(String targetClassName) {
    	// Returns true whenever no entry has this key, including strings that were never
    	// registered.
    	if (activityMap.containsKey(targetClassName))
    		return false;
    	else
    		return true;
    }

    /**
     * 获取ActivityManager单例
     * 
     */
    public static ActivityManager getInstance() {
    	if (INSTANCE == null) {
    		INSTANCE = new ActivityManager();
    	}
    	
        return INSTANCE;
    }

	public void init() {
		if (SysInfo.crashPath == null)
			SysInfo.setCrashPath(SysInfo.sysPath + "/" + BaseApplication.getContext().getPackageName() + "/crash");
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before AfterCrash runs, so the file exists before the process is
		// killed.
		saveCrashInfoToFile(ex);
        AfterCrash(ex.getMessage());
	}
	
    /**
     * 保存错误信息到文件中
     */
    private void saveCrashInfoToFile(Throwable ex) {
        ex.printStackTrace();
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        String result = info.toString();
        printWriter.close();
        // Report layout: a CRASH_TIME line, a PHONE_INFO line, then a STACK_TRACE header followed
        // by the full trace text.
        sb.append("CRASH_TIME:").append(SysInfo.getCurrentTime("yyyy-MM-dd HH:mm:ss")).append("\n");
        sb.append("PHONE_INFO:").append(SysInfo.deviceInfo + "" + "\n");

        sb.append("STACK_TRACE:").append("\n");
        sb.append(result);
        try {
            String crashFilePath = SysInfo.getSdcardPath();
            // Writes only when SysInfo reports an sdcard path; the file itself goes under
            // SysInfo.crashPath, whose directories are created if missing.
            if (crashFilePath != null) {
                String time =SysInfo.getCurrentTime("dd日HH时mm分");
                // The name holds only day of month, hour and minute plus .log, and
                // FileOutputStream without append replaces an existing file, so crashes with the
                // same name end up in one file.
                String fileName = time + CRASH_REPORTER_EXTENSION;
                File filePath = new File(SysInfo.crashPath);
                if (!filePath.exists())//创建crash文件夹
                	filePath.mkdirs();
                File file = new File(filePath, fileName);
                FileOutputStream trace = new FileOutputStream(file);
                try {
                    trace.write(sb.toString().getBytes("utf-8"));
                    trace.flush();
                } finally {
                    trace.close();
                }
            }
        } catch (Exception e) {
            // Write failures are only printed, so AfterCrash still runs.
            e.printStackTrace();
        }
    }
    
	/**
	 * 程序崩溃后的操作
	 * @param errorMessage
	 */
	private void AfterCrash(String errorMessage) {
		this.finishAll();
		// Activities are finished first, and then this process's own pid is killed, ending the
		// app.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
