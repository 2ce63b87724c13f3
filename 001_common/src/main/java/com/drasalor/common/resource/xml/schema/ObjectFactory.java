package com.drasalor.common.resource.xml.schema;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for this package's bound classes. Each method returns a new empty instance with no
 * defaults set.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.drasalor.common.resource.xml.schema
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CMXMLText }
     * 
     */
    public CMXMLText createCMXMLText() {
        return new CMXMLText();
    }
    
    /**
     * Create an instance of {@link TextResource }
     * 
     */
    public TextResource createTextResource() {
        return new TextResource();
    }

    /**
     * Create an instance of {@link CMXMLBlock }
     * 
     */
    public CMXMLBlock createCMXMLBlock() {
        return new CMXMLBlock();
    }

}
