package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for db-access-type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="db-access-type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="jdbc"/>
 *     &lt;enumeration value="rdb"/>
 *     &lt;enumeration value="oracle"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */

@XmlEnum
public enum DbAccessType {

    /**
     * XML values are lower-case while the constant names are upper-case. value() returns the XML
     * form.
     */
    @XmlEnumValue("jdbc")
    JDBC("jdbc"),
    @XmlEnumValue("rdb")
    RDB("rdb"),
    @XmlEnumValue("oracle")
    ORACLE("oracle");
    private final String value;

    DbAccessType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "RDB" is not matched. Any value without a match
     * throws IllegalArgumentException.
     */
    public static DbAccessType fromValue(String v) {
        for (DbAccessType c : DbAccessType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
