/*
 * Runtime-visible field marker that selects the fields CMXMLBlockConverter exports as texts, keyed
 * by field name; a nonzero id() becomes the text id.
 */
package com.drasalor.common.resource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CMText {
    String name()  default "";
    int    id()    default 0;
    String field() default "";
}
