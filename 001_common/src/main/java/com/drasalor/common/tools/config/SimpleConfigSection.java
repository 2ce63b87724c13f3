/*
 * Holds one flat, named set of tag/value pairs in memory with no nested sections. Tag reads and
 * writes go straight to a HashMap; every path-based or structural operation throws
 * UnsupportedOperationException, except getSection(String), which returns null, and getSections,
 * which returns an empty array.
 */
package com.drasalor.common.tools.config;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimpleConfigSection extends AbstractConfigSection implements IConfigSection {

    private String name;
    /**
     * Keys are non-empty tag names; values are never null, because setValue removes the entry
     * instead of storing null.
     */
    private Map<String, String> tagMap;

    /**
     * Constructor.
     * 
     * @param name
     *            Section name.
     */
    public SimpleConfigSection(String name) {
        // Rejects null and "" so getName always returns a non-empty name.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Section name must not be empty");
        }
        this.name = name;
        this.tagMap = new HashMap<String, String>();
    }

    /**
     * Is this section empty, i.e. without any tags?
     * 
     * @return <code>true</code> if this section contains no tags.
     */
    public boolean isEmpty() {
        return this.tagMap.isEmpty();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public IConfigSection addSection(String name) throws ComoException {
        throw new UnsupportedOperationException("addSection(String) not implemented.");
    }

    @Override
    public void removeSection(String name) throws ComoException {
        throw new UnsupportedOperationException("removeSection(String) not implemented.");
    }

    @Override
    public IConfigSection getSection(String name) {
        // Returns null instead of throwing, so a ShadowConfigSection wrapping this one simply
        // finds no child on this side.
        return null;
    }

    @Override
    public IConfigSection getSection(ConfigPath path) {
        throw new UnsupportedOperationException("getSection(ConfigPath) not implemented.");
    }

    @Override
    public IConfigSection[] getSections() {
        return new IConfigSection[0];
    }

    @Override
    public String[] getTagNames() {
        Set<String> names = this.tagMap.keySet();
        // The array is a snapshot of the current keys in HashMap order, which is not fixed.
        return names.toArray(new String[names.size()]);
    }

    @Override
    public String getValue(String tagName) {
        // Yields null for an unknown tag, which lets a wrapping shadow section fall back to its
        // other side.
        return this.tagMap.get(tagName);
    }

    @Override
    public void setValue(String tagName, String value) {
        if (tagName == null || tagName.isEmpty()) {
            throw new IllegalArgumentException("Tag name must not be empty");
        }
        // Null acts as delete, so setValue("x", null) after setValue("x", "1") leaves
        // getValue("x") returning null and may make isEmpty true again.
        if (value == null) {
            this.tagMap.remove(tagName);
        } else {
            this.tagMap.put(tagName, value);
        }
    }

    @Override
    public String getValue(ConfigPath path) {
        throw new UnsupportedOperationException("getValue(ConfigPath) not implemented.");
    }

    @Override
    public void setValue(ConfigPath path, String value) {
        throw new UnsupportedOperationException("setValue(ConfigPath,String) not implemented.");
    }

}
