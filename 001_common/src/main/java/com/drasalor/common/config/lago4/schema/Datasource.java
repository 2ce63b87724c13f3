package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element ref="{}ldap" maxOccurs="unbounded"/>
 *         &lt;element ref="{}user" minOccurs="0"/>
 *         &lt;element ref="{}schema-owner" minOccurs="0"/>
 *         &lt;element ref="{}service"/>
 *         &lt;element ref="{}db-access" maxOccurs="unbounded"/>
 *         &lt;element ref="{}lfs-access"/>
 *         &lt;element ref="{}link"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"auth", "ldap", "user", "schemaOwner", "service", "dbAccess", "lfsAccess", "link"})
@XmlRootElement(name = "datasource")
public class Datasource {

    // propOrder fixes the element order as auth, ldap, user, schema-owner, service, db-access,
    // lfs-access, link, and marshalling emits them in that order.
    protected Auth auth;

    // After Lago4ConfigXmlReader converts this object, the list can hold a single null when no
    // ldap element was present.
    @XmlElement(required = true)
    protected List<Ldap> ldap;

    // user and schema-owner share UserType and differ only by element name. ObjectFactory declares
    // both names.
    protected UserType user;

    @XmlElement(name = "schema-owner")
    protected UserType schemaOwner;

    @XmlElement(required = true)
    protected Service service;

    // Each db-access is paired with every ldap entry when the reader builds config entries.
    @XmlElement(name = "db-access", required = true)
    protected List<DbAccess> dbAccess;

    @XmlElement(name = "lfs-access", required = true)
    protected LfsAccess lfsAccess;

    // Link URLs get the same fixHttpUrl rewrite as the service URL.
    @XmlElement(required = true)
    protected Link link;

    @XmlAttribute(required = true)
    protected String name;

    // A plain string here, unlike the DbAccessType enum used on db-access.
    @XmlAttribute(required = true)
    protected String type;

    @XmlAttribute(required = true)
    protected String version;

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
     * Gets the value of the ldap property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ldap property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLdap().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Ldap }
     */
    public List<Ldap> getLdap() {
        // Lazily created, so this getter never returns null. A document without ldap elements
        // gives an empty, live list that callers may add to.
        if (ldap == null) {
            ldap = new ArrayList<Ldap>();
        }
        return this.ldap;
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
     * {@link Service }
     */
    public Service getService() {
        return service;
    }

    /**
     * @param value allowed object is
     *              {@link Service }
     */
    public void setService(Service value) {
        this.service = value;
    }

    /**
     * Gets the value of the dbAccess property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dbAccess property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDbAccess().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DbAccess }
     */
    public List<DbAccess> getDbAccess() {
        // Lazily created, so this getter never returns null. An empty list means the datasource
        // contributes no config entries in the reader.
        if (dbAccess == null) {
            dbAccess = new ArrayList<DbAccess>();
        }
        return this.dbAccess;
    }

    /**
     * @return possible object is
     * {@link LfsAccess }
     */
    public LfsAccess getLfsAccess() {
        return lfsAccess;
    }

    /**
     * @param value allowed object is
     *              {@link LfsAccess }
     */
    public void setLfsAccess(LfsAccess value) {
        this.lfsAccess = value;
    }

    /**
     * @return possible object is
     * {@link Link }
     */
    public Link getLink() {
        return link;
    }

    /**
     * @param value allowed object is
     *              {@link Link }
     */
    public void setLink(Link value) {
        this.link = value;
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
     * {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
