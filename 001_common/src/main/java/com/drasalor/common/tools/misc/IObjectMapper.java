/*
 * Generic contract relating a source type S to a destination type D through map and add.
 */
package com.drasalor.common.tools.misc;

public interface IObjectMapper<S, D> {

    public D map(S source);

    public void add(S source, D destination);
}
