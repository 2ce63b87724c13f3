/*
 * Runtime-visible type marker that CMXMLBlockConverter requires before it exports a class; a
 * nonzero id() is copied onto the block.
 */
package com.drasalor.common.resource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CMResource {
    String path() default "";
    int    id()   default 0;
}
