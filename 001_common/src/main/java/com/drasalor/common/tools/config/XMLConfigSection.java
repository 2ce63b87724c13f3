package com.drasalor.common.tools.config;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of an {@link IConfigSection} based on an XML Element instance.
 * <p>
 * The config section instance directly accesses the XML structure. Changes performed in one config section instance will be visible by
 * any other instance that accesses the same XML element and will be visible in the XML document, directly.
 * <p>
 * To persist the changes performed on an XML config section instance, the XML document the Element belongs to can be saved to XML
 * (by you).
 * <p>
 * The XMLConfigSection requires an existing underlying Element instance and cannot work stand-alone.
 * 
 * @see XMLConfigurationFile
 */
public class XMLConfigSection extends AbstractConfigSection implements IConfigSection {

    private Element element;

    /**
     * Constructor.
     * 
     * @param element
     *            Underlying Element instance depicting the config section.
     */
    public XMLConfigSection(Element element) {
        SafeGuard.notNull(element, "XML element missing");
        this.element = element;
    }

    @Override
    public final String getName() {
        return this.element.getNodeName();
    }

    /**
     * Get a child node element with a certain name.
     * 
     * @param name
     *            Child element name.
     * @return Found element or <code>null</code>.
     */
    private Element getChild(String name) {
        try {
            // An IOException from the lookup is treated as a missing child, so callers only ever
            // see null for that case.
            return (Element) XmlTools.getFirstChild(this.element, name);
        } catch (IOException e) {
            // no such child element
        }
        return null;
    }

    @Override
    public IConfigSection addSection(String name) throws ComoException {
        Element child = getChild(name);
        // An existing child of the same name is reused, so adding the same name twice leaves a
        // single element.
        if (child == null) {
            child = this.element.getOwnerDocument().createElement(name);
            this.element.appendChild(child);
        }
        return new XMLConfigSection(child);
    }

    @Override
    public void removeSection(String name) throws ComoException {
        Element node = getChild(name);
        if (node != null) {
            // Only the first child with that name is removed. Later duplicates stay in place.
            this.element.removeChild(node);
        }
    }

    @Override
    public IConfigSection getSection(String name) {
        Element child = getChild(name);
        return child != null ? new XMLConfigSection(child) : null;
    }

    @Override
    public IConfigSection getSection(ConfigPath path) {
        if (path == null) {
            return null;
        }
        // get nested sections
        String[] elements = path.getElements();
        IConfigSection section = this;
        // The path is walked one level per element, and the walk stops with null at the first
        // missing level. An empty path returns this section itself.
        for (int i = 0; section != null && i < elements.length; i++) {
            section = section.getSection(elements[i]);
        }
        return section;
    }

    @Override
    public IConfigSection[] getSections() {
        NodeList children = element.getChildNodes();
        List<IConfigSection> sections = new ArrayList<IConfigSection>();

        for (int i = 0, n = children.getLength(); i < n; i++) {
            Node node = children.item(i);

            // Text and comment nodes, such as whitespace between tags, are skipped. Only child
            // elements count as sections.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                sections.add(new XMLConfigSection((Element) node));
            }
        }
        return sections.toArray(new IConfigSection[sections.size()]);
    }

    @Override
    public String[] getTagNames() {
        NamedNodeMap attributes = element.getAttributes();
        // Tags are the attributes of the element, listed in the order of the DOM NamedNodeMap.
        String[] tagNames = new String[attributes.getLength()];

        for (int i = 0; i < tagNames.length; i++) {
            tagNames[i] = attributes.item(i).getNodeName();
        }
        return tagNames;
    }

    @Override
    public void setValue(String tagName, String value) {
        // A null value removes the attribute, which matches SimpleConfigSection.setValue.
        if (value != null) {
            element.setAttribute(tagName, value);
        } else {
            element.removeAttribute(tagName);
        }
    }

    @Override
    public void setValue(ConfigPath path, String value) {
        if (path == null) {
            return;
        }
        String tagName = path.getLastElement();
        // This changes the caller's ConfigPath. The last element is the tag and the rest is the
        // section path, so a/b/c sets tag c on section a/b. If only one element was given, the
        // remaining path is empty and nothing is written.
        path.removeLastElement();

        if (tagName == null || path.isEmpty()) {
            return;
        }
        IConfigSection section = getSection(path);
        if (section != null) {
            section.setValue(tagName, value);
        }
    }

    @Override
    public String getValue(String tagName) {
        // getAttributeNode distinguishes a missing attribute (null) from an empty one.
        // getAttribute would return "" in both cases.
        Attr attr = element.getAttributeNode(tagName);
        return attr != null ? attr.getValue() : null;
    }

    @Override
    public String getValue(ConfigPath path) {
        if (path == null) {
            return null;
        }
        String tagName = path.getLastElement();
        // As in setValue, the caller's path loses its last element. A path with a single element
        // yields null.
        path.removeLastElement();

        if (tagName == null || path.isEmpty()) {
            return null;
        }
        IConfigSection section = getSection(path);
        return section != null ? section.getValue(tagName) : null;
    }

    /*
     * Specific XMLConfigSection methods
     */
    public final Element getElement() {
        return this.element;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(256);
        sb.append("[XMLConfigSection: ").append("name=").append(getName());

        sb.append(" [Sections: ");
        IConfigSection[] children = getSections();
        if (children.length == 0) {
            sb.append("none");
        } else {
            for (int i = 0; i < children.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(children[i].getName());
            }
        }

        sb.append("] [Tags: ");
        NamedNodeMap attributes = element.getAttributes();
        if (attributes.getLength() == 0) {
            sb.append("none");
        } else {
            for (int i = 0, n = attributes.getLength(); i < n; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                Node attribute = attributes.item(i);

                sb.append('(')
                    .append(attribute.getNodeName())
                    .append('=')
                    .append(attribute.getNodeValue())
                    .append(')');
            }
        }

        sb.append("]]");
        return sb.toString();
    }

}
