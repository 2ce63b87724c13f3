package com.drasalor.common.resource.xml.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element is text-resource, and each document holds a single block, as written by
 * CMXMLBlockConverter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "block"
})
@XmlRootElement(name = "text-resource")
public class TextResource {

    // Marks the block element as required in the bound schema.
    @XmlElement(required = true)
    protected CMXMLBlock block;

    /**
     * Gets the value of the block property.
     * 
     * @return
     *     possible object is
     *     {@link CMXMLBlock }
     *     
     */
    public CMXMLBlock getBlock() {
        return block;
    }

    /**
     * Sets the value of the block property.
     * 
     * @param value
     *     allowed object is
     *     {@link CMXMLBlock }
     *     
     */
    public void setBlock(CMXMLBlock value) {
        this.block = value;
    }

}
