/*
 * Helpers the Injector calls for each annotated field. One assigns the view found by id or by
 * field name. The other builds a pressed/normal StateListDrawable and applies it through
 * reflection.
 */
package com.framework.context.inject;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.framework.context.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewCreator {

    public static Drawable getSelectorDrawable(int nor, int pre) {
        StateListDrawable sd = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state set that
        // matches; the empty set added next matches any state and acts as the fallback.
        sd.addState(new int[]{android.R.attr.state_pressed}, BaseApplication.getContext().getResources().getDrawable(pre));
        sd.addState(new int[]{}, BaseApplication.getContext().getResources().getDrawable(nor));
        return sd;
    }

    /**
     * 初始化注解属性View
     * @param target
     * @param field
     * @param viewInject
     */
    static void initViewInject(Injector.InjectIF target, Field field, ViewInject viewInject) {
        // -1 is the annotation default and means no id was given; a field named loginButton then
        // resolves to the id resource loginButton in the app's package.
        int viewId = viewInject.value();
        //未指定id时根据field命名找到同名view
        if (viewId == -1) {
            //note : this command also used for get View's id in XML
            viewId = BaseApplication.getApplication().getResources().getIdentifier(field.getName(), "id",
                    BaseApplication.getApplication().getPackageName());

        }
        try {
            field.setAccessible(true);
            // Failures are printed and swallowed, so one bad field does not stop the remaining
            // injections.
            field.set(target, target.findViewById(viewId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注解实现selector功能
     * @param target
     * @param field
     * @param viewInject
     */
    static void selectorInject(Injector.InjectIF target, Field field, ViewInject viewInject) {
        int pre = viewInject.pressedId();
        int nor = viewInject.normalId();
        // Applies only when both ids are set.
        if (pre != -1 && nor != -1) {
            try {
                // Looked up on the field's declared type, so that type must expose a public
                // setBackgroundDrawable(Drawable).
                Method m = field.getType().getMethod("setBackgroundDrawable", Drawable.class);
                if (m != null) {
                    m.invoke(field.get(target), ViewCreator.getSelectorDrawable(nor, pre));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
