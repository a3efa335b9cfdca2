/*
 * Fragment base that inflates its layout, keeps the root view, and exposes findViewById so the
 * Injector can fill ViewInject fields declared in subclasses.
 */
package com.framework.context;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.context.inject.Injector;

import java.lang.ref.SoftReference;

/**
 * Fragment扩展类
 * 1.父类提供默认获取view的方法
 * 2.支持注解
 */
public class BaseFragment extends Fragment implements Injector.InjectIF {

    private SoftReference<View> viewRef;

    /**
     * 此方法用来获得并初始化Layout,控制其子view
     *
     * @param layoutId Layout的RES ID
     * @return View的对象(根节点)
     */
    protected View getView(LayoutInflater inflater,int layoutId,ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(layoutId, container, false);
        // Stored before injecting, since initInject calls findViewById, which reads viewRef.
        viewRef = new SoftReference<>(root);
        Injector.getInjector().initInject(this, BaseFragment.class, false);
        return root;
    }

    @Override
    public View findViewById(int id) {
        // viewRef is null until getView has run, so calling this earlier throws
        // NullPointerException.
        return viewRef.get().findViewById(id);
    }
}
