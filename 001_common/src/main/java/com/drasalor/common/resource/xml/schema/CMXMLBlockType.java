/*
 * XML-bound block categories; value() and fromValue() use the constant names, and fromValue throws
 * IllegalArgumentException for any unknown string.
 */
package com.drasalor.common.resource.xml.schema;

import jakarta.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum CMXMLBlockType {

    APPLICATION,
    LAYOUT,
    WEB,
    SERVICES;

    public String value() {
        return name();
    }

    public static CMXMLBlockType fromValue(String v) {
        return valueOf(v);
    }

}
