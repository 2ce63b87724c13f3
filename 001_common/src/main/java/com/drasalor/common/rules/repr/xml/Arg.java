/*
 * JAXB binding of the Arg complex type. Its three child elements are written in the order type,
 * value, operator as propOrder fixes, with type and value required by the schema and operator
 * optional.
 */
package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Arg complex type: one constructor argument of a CreateOperation.
 *
 * <pre>
 * &lt;complexType name="Arg">
 *   &lt;sequence>
 *     &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *     &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *     &lt;element name="Operator" type="{http://www.example.org/Rules}Operator" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Arg", propOrder = {
    "type",
    "value",
    "operator"
})
public class Arg {

    // Fully qualified class name of the argument type.
    @XmlElement(name = "Type", required = true)
    protected String type;
    // The value as text, exactly as in the Value element; this class does no conversion to the
    // type named above.
    @XmlElement(name = "Value", required = true)
    protected String value;
    // Optional; a missing operator is read as EQUALS.
    @XmlElement(name = "Operator")
    protected Operator operator;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Returns null when the element was absent; a null set here leaves the element out when
    // marshalling.
    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator value) {
        this.operator = value;
    }

}
