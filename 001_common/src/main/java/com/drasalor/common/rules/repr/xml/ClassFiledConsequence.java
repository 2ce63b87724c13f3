package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ClassFiledConsequence complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ClassFiledConsequence">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.example.org/Rules}Consequence">
 *       &lt;sequence>
 *         &lt;element name="Create" type="{http://www.example.org/Rules}CreateOperation" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassFiledConsequence", propOrder = {
    "create"
})
public class ClassFiledConsequence
    extends Consequence
{

    // Zero or more Create elements. The base type Consequence has no content, so these are the
    // only children.
    @XmlElement(name = "Create")
    protected List<CreateOperation> create;

    /**
     * Gets the value of the create property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the create property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCreate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CreateOperation }
     * 
     * 
     */
    public List<CreateOperation> getCreate() {
        // Created lazily so callers never see null; an empty list writes no Create elements.
        if (create == null) {
            create = new ArrayList<CreateOperation>();
        }
        return this.create;
    }

}
