/**
 * Binds every JAXB element in this package to the same namespace that the factory's Rules root
 * element uses.
 */
@XmlSchema(namespace = "http://www.example.org/Rules")
package com.drasalor.common.rules.repr.xml;

import jakarta.xml.bind.annotation.XmlSchema;
