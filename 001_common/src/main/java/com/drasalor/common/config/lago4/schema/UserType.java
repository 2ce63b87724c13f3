/*
 * JAXB binding of the named type userType, which has no root element annotation of its own, so it
 * is only read or written as the content of an element declared with this type. The name attribute
 * is required, and both values are bound straight to the protected fields.
 */
package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the user type, bound to the elements user and schema-owner (see
 * {@link ObjectFactory}). Carries a user name and its (PwCrypt encrypted) password.
 *
 * <pre>
 * &lt;complexType name="userType">
 *   &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="password" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userType")
public class UserType {

    @XmlAttribute(required = true)
    protected String name;

    /**
     * Optional attribute, so this stays null when the XML leaves it out; the text is kept exactly
     * as read, with no decoding in this class.
     */
    @XmlAttribute
    protected String password;

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

}
