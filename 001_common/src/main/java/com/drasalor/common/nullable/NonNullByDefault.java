/*
 * Class-retention marker, kept in class files but not visible through reflection at runtime. The
 * value defaults to true, so a bare annotation switches the default on and false switches it off
 * for a nested scope.
 */
package com.drasalor.common.nullable;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares that the types in the annotated element are non-null unless marked {@link Nullable};
 * <code>@NonNullByDefault(false)</code> switches that default off again.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface NonNullByDefault {
	boolean value() default true;
}
