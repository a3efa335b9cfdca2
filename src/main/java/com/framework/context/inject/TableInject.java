/*
 * Runtime-retained field annotation marking a table column, with flags for primary key, exclusion
 * and child plus a default value, all readable through reflection.
 */
package com.framework.context.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解一个成员属性是否为表的列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableInject{
    String defaultParam() default "";
    boolean primaryKey() default false;
    boolean unInject() default false;
    boolean child() default false;
}
