package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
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
 *         &lt;element ref="{}auth" minOccurs="0"/>
 *         &lt;element ref="{}user" minOccurs="0"/>
 *         &lt;element ref="{}schema-owner" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="client-visible" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="display-name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="driver" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="{}db-access-type" />
 *       &lt;attribute name="url" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"auth", "user", "schemaOwner"})
@XmlRootElement(name = "db-access")
public class DbAccess {

    // These optional child elements are null when absent. Their order in XML follows propOrder:
    // auth, user, schema-owner.
    protected Auth auth;
    protected UserType user;

    @XmlElement(name = "schema-owner")
    protected UserType schemaOwner;

    // The Boolean clientVisible is null when the attribute is absent, which is distinct from
    // false.
    @XmlAttribute(name = "client-visible")
    protected Boolean clientVisible;

    // Hyphenated XML names are mapped explicitly, because the field name differs from the
    // attribute name.
    @XmlAttribute(name = "display-name")
    protected String displayName;
    @XmlAttribute
    protected String driver;

    @XmlAttribute
    protected String name;

    // The reader tests this with DbAccessType.RDB.equals, so a null type takes the non-rdb path
    // and keeps its URL as read.
    @XmlAttribute(required = true)
    protected DbAccessType type;

    // Optional. The reader rewrites it only when the type is rdb and the URL is non-null.
    @XmlAttribute
    protected String url;

    /**
     * @return possible object is
     * {@link Auth }
     */
    public Auth getAuth() {
        return auth;
    }

    /**
     * @param value allowed object is
     *              {@link Auth }
     */
    public void setAuth(Auth value) {
        this.auth = value;
    }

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
     * @return possible object is
     * {@link UserType }
     */
    public UserType getSchemaOwner() {
        return schemaOwner;
    }

    /**
     * @param value allowed object is
     *              {@link UserType }
     */
    public void setSchemaOwner(UserType value) {
        this.schemaOwner = value;
    }

    /**
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isClientVisible() {
        return clientVisible;
    }

    /**
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setClientVisible(Boolean value) {
        this.clientVisible = value;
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
     * Gets the value of the driver property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Sets the value of the driver property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDriver(String value) {
        this.driver = value;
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

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link DbAccessType }
     */
    public DbAccessType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link DbAccessType }
     */
    public void setType(DbAccessType value) {
        this.type = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUrl() {
        // For rdb access read by Lago4ConfigXmlReader, this is null if the XML said "local".
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUrl(String value) {
        this.url = value;
    }

}
