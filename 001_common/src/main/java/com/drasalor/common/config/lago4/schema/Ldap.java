/*
 * JAXB binding of the ldap element with one required name attribute. Field access binds the
 * protected field directly, so the unmarshaller fills it without a setter and getName returns
 * whatever the XML carried.
 */
package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type: one ldap of a datasource; its name goes into the
 * technical name of each config entry.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ldap")
public class Ldap {

    @XmlAttribute(required = true)
    protected String name;

    public String getName() {
        return name;
    }

}
