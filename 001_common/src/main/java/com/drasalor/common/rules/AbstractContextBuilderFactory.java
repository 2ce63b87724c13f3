/*
 * Creates a context builder for a given context identifier; subclasses choose the type.
 */
package com.drasalor.common.rules;

public abstract class AbstractContextBuilderFactory {

   public abstract AbstractContextBuilder createContextBuilder(ContextID id) throws Exception;
}
