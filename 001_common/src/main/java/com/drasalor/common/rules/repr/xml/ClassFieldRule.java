package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ClassFieldRule complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ClassFieldRule">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.example.org/Rules}AbstractRule">
 *       &lt;sequence>
 *         &lt;element name="Condition" type="{http://www.example.org/Rules}ClassFiledCondition"/>
 *         &lt;element name="Consequence" type="{http://www.example.org/Rules}ClassFiledConsequence" maxOccurs="unbounded"/>
 *         &lt;element name="SubRule" type="{http://www.example.org/Rules}ClassFieldRule" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassFieldRule", propOrder = {
    "condition",
    "consequence",
    "subRule"
})
public class ClassFieldRule
    extends AbstractRule
{

    // In an extension type, the inherited Property elements come first, then Condition,
    // Consequence and SubRule in this propOrder.
    @XmlElement(name = "Condition", required = true)
    protected ClassFiledCondition condition;
    // The schema demands at least one Consequence, since minOccurs defaults to 1.
    @XmlElement(name = "Consequence", required = true)
    protected List<ClassFiledConsequence> consequence;
    // Recursive: each SubRule is a full ClassFieldRule and may nest further without a depth limit.
    @XmlElement(name = "SubRule")
    protected List<ClassFieldRule> subRule;

    /**
     * Gets the value of the condition property.
     * 
     * @return
     *     possible object is
     *     {@link ClassFiledCondition }
     *     
     */
    public ClassFiledCondition getCondition() {
        // Null when the Condition element is absent and no value has been set.
        return condition;
    }

    /**
     * Sets the value of the condition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClassFiledCondition }
     *     
     */
    public void setCondition(ClassFiledCondition value) {
        this.condition = value;
    }

    /**
     * Gets the value of the consequence property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the consequence property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConsequence().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassFiledConsequence }
     * 
     * 
     */
    public List<ClassFiledConsequence> getConsequence() {
        // Created lazily so callers never see null; additions go straight into the object that
        // will be marshalled.
        if (consequence == null) {
            consequence = new ArrayList<ClassFiledConsequence>();
        }
        return this.consequence;
    }

    /**
     * Gets the value of the subRule property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subRule property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubRule().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassFieldRule }
     * 
     * 
     */
    public List<ClassFieldRule> getSubRule() {
        // Created lazily; an empty list marshals to no SubRule elements.
        if (subRule == null) {
            subRule = new ArrayList<ClassFieldRule>();
        }
        return this.subRule;
    }

}
