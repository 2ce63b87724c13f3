package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlEnum;

/**
 * <p>Java class for Operation.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Operation">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CREATE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum Operation {

    /**
     * The constant name is the XML value, so renaming it changes the format.
     */
    CREATE;

    public String value() {
        return name();
    }

    public static Operation fromValue(String v) {
        // valueOf is case-sensitive and throws IllegalArgumentException for unknown text.
        return valueOf(v);
    }

}
