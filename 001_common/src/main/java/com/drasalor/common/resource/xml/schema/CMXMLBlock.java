package com.drasalor.common.resource.xml.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * JAXB binds the fields directly. Text entries marshal as child elements, while id, name and type
 * become attributes of the block.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CMXMLBlock", propOrder = {
    "text"
})
public class CMXMLBlock {

    // This is created lazily by getText and is null until first accessed, so read it only through
    // getText.
    protected List<CMXMLText> text;
    // The id is boxed so an unset id stays null and the attribute is left out of the XML.
    @XmlAttribute
    protected Integer id;
    @XmlAttribute
    protected String name;
    // CMXMLBlockConverter never sets this, so converted blocks have no type attribute.
    @XmlAttribute
    protected CMXMLBlockType type;

    /**
     * Gets the value of the text property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the text property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getText().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CMXMLText }
     * 
     * 
     */
    public List<CMXMLText> getText() {
        if (text == null) {
            text = new ArrayList<CMXMLText>();
        }
        return this.text;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setId(Integer value) {
        this.id = value;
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

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link CMXMLBlockType }
     *     
     */
    public CMXMLBlockType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link CMXMLBlockType }
     *     
     */
    public void setType(CMXMLBlockType value) {
        this.type = value;
    }

}
