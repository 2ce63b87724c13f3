package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.drasalor.common.rules.repr.xml package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace must match the one in package-info; the document root is Rules in that
     * namespace.
     */
    private final static QName _Rules_QNAME = new QName("http://www.example.org/Rules", "Rules");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.drasalor.common.rules.repr.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CreateOperation }
     * 
     */
    public CreateOperation createCreateOperation() {
        return new CreateOperation();
    }

    /**
     * Create an instance of {@link ClassFiledCondition }
     * 
     */
    public ClassFiledCondition createClassFiledCondition() {
        return new ClassFiledCondition();
    }

    /**
     * Create an instance of {@link RuleCollection }
     * 
     */
    public RuleCollection createRuleCollection() {
        // Used by XmlContextBuilder to build the collection that saveContext fills and marshals.
        return new RuleCollection();
    }

    /**
     * Create an instance of {@link ClassFieldRule }
     * 
     */
    public ClassFieldRule createClassFieldRule() {
        return new ClassFieldRule();
    }

    /**
     * Create an instance of {@link AbstractRule }
     * 
     */
    public AbstractRule createAbstractRule() {
        return new AbstractRule();
    }

    /**
     * Create an instance of {@link Condition }
     * 
     */
    public Condition createCondition() {
        return new Condition();
    }

    /**
     * Create an instance of {@link Arg }
     * 
     */
    public Arg createArg() {
        return new Arg();
    }

    /**
     * Create an instance of {@link ClassFiledConsequence }
     * 
     */
    public ClassFiledConsequence createClassFiledConsequence() {
        return new ClassFiledConsequence();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link Consequence }
     * 
     */
    public Consequence createConsequence() {
        return new Consequence();
    }

    /**
     * Create an JAXBElement<Rules>
     * 
     */
    @XmlElementDecl(namespace = "http://www.example.org/Rules", name = "Rules")
    public JAXBElement<RuleCollection> createRules(RuleCollection value) {
        // The only global element declaration here. A null scope makes it global, which is why
        // unmarshalling yields a JAXBElement wrapping RuleCollection.
        return new JAXBElement<RuleCollection>(_Rules_QNAME, RuleCollection.class, null, value);
    }

}
