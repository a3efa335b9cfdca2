/*
 * Reflection-based view binder. initInject walks a target's class hierarchy and, for each declared
 * field annotated with ViewInject, has ViewCreator look up and assign the view and then apply a
 * pressed/normal background. initInjector creates the single shared instance, and getInjector
 * returns null before that. Targets only need to supply findViewById through InjectIF, which is
 * how both activities and fragments are handled.
 */
package com.framework.context.inject;

import android.content.Context;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * View注解扫描工具
 */
public class Injector{

    private static Injector injector;

    /**
     * 初始化注解器
     * @param application    ApplicationContext
     */
    public static void initInjector(Context application){
        if (injector == null) {
            injector = new Injector();
        }
    }

    /**
     * 获取注解器实例
     * @return
     */
    public static Injector getInjector(){
        return injector;
    }

    /**
     * 实现获取注解view
     * @param target
     * @param clazz
     */
    private void fieldInject(InjectIF target, Class<?> clazz) {
        // 得到类对象所声明的所有字段，通过ClassType类的getField方法可以获取到一个类的类字段特定的类字段，比如类中的共有属性
        Field[] fields = clazz.getDeclaredFields();
        // getDeclaredFields covers only this class's own fields, not inherited ones, which is why
        // initInject visits each class separately.
        if(fields == null || fields.length==0)return;
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                // 查看这个字段的注解类型
                if (annotation instanceof ViewInject) {
                    // The view is assigned first because selectorInject reads the field's value to
                    // set its background.
                    ViewCreator.initViewInject(target, field, (ViewInject)annotation);
                    ViewCreator.selectorInject(target, field, (ViewInject) annotation);
                    if(((ViewInject)annotation).deepInject()){//支持多层注解属性
                        // The nested fields are filled on the injected view, which must itself be an
                        // InjectIF; otherwise the failure is printed like ViewCreator's.
                        Class<?> subClz = field.getType();
                        try {
                            fieldInject((InjectIF) field.get(target),subClz);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 查找全部注解view的入口
     * @param bindTarget  目标Activity/Fragment   clazz
     * @param limit      泛型限定基类Class
     */
    public void initInject(InjectIF bindTarget,Class<?> limit,boolean deepInit){

        //extend of Activity or Fragment
        Class<?> targetClass = bindTarget.getClass();

        ////injectLoop  except for limit and its super
        while (targetClass != limit){
            // Example: MyActivity extends AppBaseActivity extends BaseActivity, with limit
            // BaseActivity, scans MyActivity, then AppBaseActivity, then stops; limit must be an
            // ancestor of the target's class.
            fieldInject(bindTarget,targetClass);
            targetClass = targetClass.getSuperclass();
            // With deepInit true, only the runtime class itself is scanned.
            if(deepInit)break;
        }
    }

    /**
     * update public finding function for internal invoke outer findViewById
     */
    public interface InjectIF{
        /**
         * Lets Activity and Fragment targets share one lookup method; BaseFragment answers it from
         * its stored root view.
         */
        <T extends View> T findViewById(int resID);
    }
}
