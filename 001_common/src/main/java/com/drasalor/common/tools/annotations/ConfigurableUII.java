package com.drasalor.common.tools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//retain at runtime
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurableUII {
	/**
	 * How the 'View' class has to be config-ed.
	 */
	 String view() default "";

	 /**
	  * Excludes the annotated method from the configurable methods.
	  */
	 boolean ignore() default false;

}
