package com.drasalor.common.config.lago4.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.drasalor.common.config.lago4.schema package.
 *
 * <p>An ObjectFactory allows you to programmatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */

@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace matches the unqualified element names used throughout the schema.
     */
    private final static QName _SchemaOwner_QNAME = new QName("", "schema-owner");
    private final static QName _User_QNAME = new QName("", "user");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.drasalor.common.config.lago4.schema
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UserType }
     */
    public UserType createUserType() {
        // Plain constructors that set no defaults. List properties are created lazily by their
        // getters.
        return new UserType();
    }

    /**
     * Create an instance of {@link Datasource }
     */
    public Datasource createDatasource() {
        return new Datasource();
    }

    /**
     * Create an instance of {@link Link }
     */
    public Link createLink() {
        return new Link();
    }

    /**
     * Create an instance of {@link Ldap }
     */
    public Ldap createLdap() {
        return new Ldap();
    }

    /**
     * Create an instance of {@link Auth }
     */
    public Auth createAuth() {
        return new Auth();
    }

    /**
     * Create an instance of {@link Service }
     */
    public Service createService() {
        return new Service();
    }

    /**
     * Create an instance of {@link DbAccess }
     */
    public DbAccess createDbAccess() {
        return new DbAccess();
    }

    /**
     * Create an instance of {@link LagoDbConfig }
     */
    public LagoDbConfig createLagoDbConfig() {
        return new LagoDbConfig();
    }

    /**
     * Create an instance of {@link LfsAccess }
     */
    public LfsAccess createLfsAccess() {
        return new LfsAccess();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserType }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "schema-owner")
    public JAXBElement<UserType> createSchemaOwner(UserType value) {
        // user and schema-owner are global elements of the same type, UserType, which has no root
        // element of its own. The QName in the wrapper is what tells them apart, and the null
        // scope marks a global declaration.
        return new JAXBElement<UserType>(_SchemaOwner_QNAME, UserType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserType }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "user")
    public JAXBElement<UserType> createUser(UserType value) {
        return new JAXBElement<UserType>(_User_QNAME, UserType.class, null, value);
    }

}
