package com.framework.context.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * -1 means unset: a value of -1 binds by field name, and both pressedId and normalId must be set
 * to get a selector background.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject{
    int value() default -1;
    int pressedId() default -1;
    int normalId() default -1;
    boolean deepInject() default false;
}
