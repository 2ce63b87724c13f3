/*
 * Presents two config sections as one, reading from a primary section first and falling back to a
 * shadow section, while every write goes only to the primary. Either side may be absent, but the
 * constructor refuses the case where both are null, so every instance has at least one backing
 * section. Subsection lookups build new ShadowConfigSection wrappers that pair the matching child
 * from each side, so the fallback carries down through nested levels. Writes and structural
 * changes throw UnsupportedOperationException when there is no primary section.
 */
package com.drasalor.common.tools.config;

import com.drasalor.common.tools.exceptions.ComoException;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link ShadowConfigSection} accesses two sections at the same time. The values of the "primary" configuration section
 * get preference over the values of the "shadow" section -- if any.
 */
public class ShadowConfigSection extends AbstractConfigSection implements IConfigSection {

    /**
     * May be null; when present it answers reads first and receives all writes.
     */
    private IConfigSection primarySection;
    /**
     * May be null; consulted only for reads, never modified by this class.
     */
    private IConfigSection shadowSection;

    /**
     * Constructor.
     * 
     * @param primarySection
     *            Primary section.
     * @param shadowSection
     *            Shadow section.
     */
    public ShadowConfigSection(IConfigSection primarySection, IConfigSection shadowSection) {
        // Guarantees at least one non-null side, which getName relies on when it falls back to the
        // shadow section.
        if (primarySection == null && shadowSection == null) {
            throw new IllegalArgumentException("One section must not be null");
        }
        this.primarySection = primarySection;
        this.shadowSection = shadowSection;
    }

    /**
     * Is primary section empty?
     * 
     * @return <code>true</code> if primary section is missing
     */
    public boolean isPrimaryEmpty() {
        if (this.primarySection == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        if (this.primarySection != null) {
            return this.primarySection.getName();
        }
        // Reached only when the primary is null, so the constructor check ensures the shadow is
        // non-null here.
        return this.shadowSection.getName();
    }

    @Override
    public IConfigSection addSection(String name) throws ComoException {
        if (this.primarySection == null) {
            throw new UnsupportedOperationException("addSection(String) not possible without primary section");
        }

        // The child is created or fetched in the primary only; the shadow counterpart is merely
        // looked up, so a missing shadow child yields a wrapper with a null shadow side.
        IConfigSection newPrimarySection = this.primarySection.addSection(name);
        IConfigSection newShadowSection = null;
        if (this.shadowSection != null) {
            newShadowSection = this.shadowSection.getSection(name);
        }
        return new ShadowConfigSection(newPrimarySection, newShadowSection);
    }

    @Override
    public void removeSection(String name) throws ComoException {
        if (this.primarySection == null) {
            throw new UnsupportedOperationException("removeSection(String) not possible without primary section");
        }
        this.primarySection.removeSection(name);
    }

    @Override
    public IConfigSection getSection(String name) {
        // A child existing on only one side still yields a wrapper, so values from the shadow stay
        // reachable even when the primary lacks that subsection.
        IConfigSection subPrimarySection = this.primarySection != null ? this.primarySection.getSection(name) : null;
        IConfigSection subShadowSection = this.shadowSection != null ? this.shadowSection.getSection(name) : null;

        if (subPrimarySection == null && subShadowSection == null) {
            return null;
        }
        return new ShadowConfigSection(subPrimarySection, subShadowSection);
    }

    @Override
    public IConfigSection getSection(ConfigPath path) {
        // Same pairing as the name-based lookup, but each side resolves the whole path itself.
        IConfigSection subPrimarySection = this.primarySection != null ? this.primarySection.getSection(path) : null;
        IConfigSection subShadowSection = this.shadowSection != null ? this.shadowSection.getSection(path) : null;

        if (subPrimarySection == null && subShadowSection == null) {
            return null;
        }
        return new ShadowConfigSection(subPrimarySection, subShadowSection);
    }

    @Override
    public IConfigSection[] getSections() {
        // Only the primary's children are listed, unwrapped; with no primary the result is an
        // empty array rather than the shadow's children.
        if (this.primarySection != null) {
            return this.primarySection.getSections();
        }
        return new IConfigSection[0];
    }

    @Override
    public String[] getTagNames() {
        // The set merges names from both sides and drops duplicates; for primary tags {a, b} and
        // shadow tags {b, c} the result holds a, b and c in no fixed order.
        Set<String> tagSet = new HashSet<String>();
        if (this.primarySection != null) {
            String[] tagArr = this.primarySection.getTagNames();
            if (tagArr != null) {
                for (int idx = 0; idx < tagArr.length; idx++) {
                    tagSet.add(tagArr[idx]);
                }
            }
        }
        if (this.shadowSection != null) {
            String[] tagArr = this.shadowSection.getTagNames();
            if (tagArr != null) {
                for (int idx = 0; idx < tagArr.length; idx++) {
                    tagSet.add(tagArr[idx]);
                }
            }
        }
        return tagSet.toArray(new String[tagSet.size()]);
    }

    @Override
    public String getValue(String tagName) {
        String value = null;
        if (this.primarySection != null) {
            value = this.primarySection.getValue(tagName);
        }
        // Only a null from the primary triggers the fallback; for a tag the primary lacks and the
        // shadow holds as "80", the result is "80".
        if (value == null && this.shadowSection != null) {
            value = this.shadowSection.getValue(tagName);
        }
        if (value == null) {
            // this results in an empty config value, if no other has been specified
            value = "";
        }
        return value;
    }

    @Override
    public void setValue(String tagName, String value) {
        if (this.primarySection == null) {
            throw new UnsupportedOperationException("setValue(String,String) not possible without primary section");
        }
        // The shadow keeps its own value, so it still shows through getValue whenever the primary
        // afterwards reports null for this tag.
        this.primarySection.setValue(tagName, value);
    }

    @Override
    public String getValue(ConfigPath path) {
        // Unlike getValue(String), no empty-string default is applied, so null comes back when
        // neither side holds the path.
        String value = null;
        if (this.primarySection != null) {
            // the primary section strips the tag from the path it gets, so it gets a copy
            value = this.primarySection.getValue(new ConfigPath(path.toString()));
        }
        if (value == null && this.shadowSection != null) {
            // The shadow receives the caller's own path object, since only the primary worked on a
            // copy.
            value = this.shadowSection.getValue(path);
        }
        return value;
    }

    @Override
    public void setValue(ConfigPath path, String value) {
        if (this.primarySection == null) {
            throw new UnsupportedOperationException("setValue(ConfigPath,String) not possible without primary section");
        }
        // Path writes, like tag writes, reach only the primary.
        this.primarySection.setValue(path, value);
    }

}
