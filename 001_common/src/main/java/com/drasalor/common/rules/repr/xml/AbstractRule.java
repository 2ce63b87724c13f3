package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for AbstractRule complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="AbstractRule">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Property" type="{http://www.example.org/Rules}Property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="LagoRuleClass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractRule", propOrder = {
    "property"
})
public class AbstractRule {

    // Zero or more Property elements, the only child content of this type. When none are present
    // the field stays null until getProperty is called.
    @XmlElement(name = "Property")
    protected List<Property> property;
    // The XML attribute name is exactly "LagoRuleClass". XmlContextBuilder picks the parser from
    // it, so renaming it breaks reading existing files. Without schema validation, a missing
    // attribute just leaves the field null.
    @XmlAttribute(name = "LagoRuleClass",required = true)
    protected String lagoRuleClass;
    // The attribute name is taken from the field name, so renaming the field changes the XML.
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the property property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Property }
     *
     *
     */
    public List<Property> getProperty() {
        // Created lazily so callers never see null; an empty list marshals to no Property
        // elements.
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    /**
     * Gets the value of the lagoRuleClass property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLagoRuleClass() {
        return lagoRuleClass;
    }

    /**
     * Sets the value of the lagoRuleClass property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLagoRuleClass(String value) {
        this.lagoRuleClass = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

}
