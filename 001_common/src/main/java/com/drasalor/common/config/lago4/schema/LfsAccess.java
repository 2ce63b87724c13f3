package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}user" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="cache-path" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="display-name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "user")
@XmlRootElement(name = "lfs-access")
public class LfsAccess {

    /**
     * The only child element. The attributes below are not part of propOrder, which orders
     * elements only.
     */
    protected UserType user;

    /**
     * Optional attributes are null when absent. Unlike service and link, nothing here is rewritten
     * by the reader.
     */
    @XmlAttribute(name = "cache-path")
    protected String cachePath;

    /**
     * Hyphenated XML names are mapped explicitly, because the field name differs from the
     * attribute name.
     */
    @XmlAttribute(name = "display-name")
    protected String displayName;

    /**
     * The only required attribute of lfs-access.
     */
    @XmlAttribute(required = true)
    protected String name;

    /**
     * @return possible object is
     * {@link UserType }
     */
    public UserType getUser() {
        return user;
    }

    /**
     * @param value allowed object is
     *              {@link UserType }
     */
    public void setUser(UserType value) {
        this.user = value;
    }

    /**
     * Gets the value of the cachePath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCachePath() {
        return cachePath;
    }

    /**
     * Sets the value of the cachePath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCachePath(String value) {
        this.cachePath = value;
    }

    /**
     * Gets the value of the displayName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

}
