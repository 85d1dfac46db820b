/*
 * Runtime retention lets reflection read the annotation's class value at execution time.
 */
package com.solraren.library.frame.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectGuice {
    /**
     * Defaults to Object.class when no class is supplied.
     */
    Class<?> daoCls() default Object.class;
}
