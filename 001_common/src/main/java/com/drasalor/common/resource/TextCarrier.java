/*
 * Wraps a single private String field named text, with no methods.
 */
package com.drasalor.common.resource;

class TextCarrier
{
    private String text;
}
