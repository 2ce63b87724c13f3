package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlEnum;

/**
 * <p>Java class for Operator.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Operator">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="EQUALS"/>
 *     &lt;enumeration value="BIGGER"/>
 *     &lt;enumeration value="SMALLER"/>
 *     &lt;enumeration value="NOT_EQUALS"/>
 *     &lt;enumeration value="IS_NULL"/>
 *     &lt;enumeration value="IS_NOT_NULL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum Operator {

    /**
     * Constant names are the XML values, so renaming or removing one breaks files that use it.
     */
    EQUALS,
    BIGGER,
    SMALLER,
    NOT_EQUALS,
    IS_NULL,
    IS_NOT_NULL;

    public String value() {
        return name();
    }

    public static Operator fromValue(String v) {
        // valueOf is case-sensitive; unknown text such as "equals" throws
        // IllegalArgumentException.
        return valueOf(v);
    }

}
