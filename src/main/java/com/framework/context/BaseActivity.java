/*
 * Base Activity that registers itself with the application's ActivityManager on creation, removes
 * itself on destruction, and injects ViewInject fields every time a layout is set, scanning
 * subclass fields down to but not including BaseActivity.
 */
package com.framework.context;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.framework.context.inject.Injector;

/**
 *封装系统生命周期可控制Activity管理栈
 */
public class BaseActivity extends FragmentActivity implements Injector.InjectIF {
    /**
     * 将当前Activity推入栈中
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs BaseApplication.onCreate to have run first, because getApplication returns null
        // until then.
        BaseApplication.getApplication().getActivityManager().putActivity(this);
    }

    /**
     * 将当前Activity移出栈
     */
    @Override
    protected void onDestroy() {
        BaseApplication.getApplication().getActivityManager().removeActivity(this);
        super.onDestroy();
    }


    /**
     * 设置布局并注入注解的View
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is set so that findViewById can reach the inflated
        // views.
        Injector.getInjector().initInject(this, BaseActivity.class, false);
    }

    /**
     * 设置布局和自定义标题栏布局并注入注解的View
     */
    public void setContentView(int layoutResID, int titleLayoutResID) {
        // Must come before super.setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 设置结果布局资源
        super.setContentView(layoutResID);
        // 设置自定义窗口布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutResID);
        Injector.getInjector().initInject(this, BaseActivity.class, false);
    }
}
