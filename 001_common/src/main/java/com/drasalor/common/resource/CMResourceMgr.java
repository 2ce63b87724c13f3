/*
 * Resolves localized texts through a chain of managers cached per locale: variant, then country,
 * then language, then the English root. Each lookup reads the shared CMResourceStore for the
 * manager's own locale and falls back to the parent on an empty result. The init methods load a
 * class's XML into the store. They then bind its @CMText fields: each field first gets a "{name}"
 * placeholder, which is then overwritten by the text found by id or by name.
 */
package com.drasalor.common.resource;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;
import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.Reflection;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.ListMap;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CMResourceMgr {

    /**
     * The root has no parent and ends every fallback chain. Because Locale.ENGLISH equals new
     * Locale("en"), a request for "en" reuses it.
     */
    private static final CMResourceMgr rootMgr = new CMResourceMgr(null, Locale.ENGLISH);
    private static final Map<Locale,CMResourceMgr> lookUp = new ConcurrentHashMap<>();

    static {
        // Registered up front so lookups of plain English find the root instead of creating a
        // second manager.
        lookUp.put(rootMgr.getLocale(), rootMgr);
    }

    public static CMResourceMgr getInstance() {
        return getInstance(getDefaultLocale());
    }

    private static Locale getDefaultLocale() {
        return LagoSession.getCurrent().getLocale();
    }

    /**
     * The lock is taken only on a miss, and the map is checked again inside it so two threads
     * cannot build the chain twice. For de_CH this fetches or creates "de" with the root as
     * parent, then "de_CH" with "de" as parent, and caches both.
     */
    public static CMResourceMgr getInstance(Locale locale) {
        CMResourceMgr resourceMgr = lookUp.get(locale);
        if (resourceMgr == null) {
            synchronized (lookUp) {
                resourceMgr = lookUp.get(locale);
                if (resourceMgr == null) {
                    resourceMgr = getInstance(rootMgr, locale.getLanguage(),"","");
                    if (locale.getCountry().length() > 0) {
                        resourceMgr = getInstance(resourceMgr, locale.getLanguage(), locale.getCountry(), "");
                        if (locale.getVariant().length() > 0) {
                            resourceMgr = getInstance(resourceMgr, locale.getLanguage(), locale.getCountry(), locale.getVariant());
                        }
                    }
                }
            }
        }
        return resourceMgr;
    }

    /**
     * Not locked itself; in this class it is only reached inside the lock on lookUp.
     */
    private static CMResourceMgr getInstance(CMResourceMgr parent, String language, String country, String variant) {
        Locale locale = new Locale(language, country, variant);
        CMResourceMgr resourceMgr = lookUp.get(locale);
        if (resourceMgr == null) {
            resourceMgr = new CMResourceMgr(parent, locale);
            lookUp.put(locale, resourceMgr);
        }
        return resourceMgr;
    }

    private final CMResourceMgr parent;
    private final Locale locale;

    private CMResourceMgr(CMResourceMgr parent, Locale locale) {
        this.parent = parent;
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * When given a Class, binding runs with a null target instead of an instance of Class.
     */
    public void init(Object r) {
        Class<?> clazz;
        if (r instanceof Class) {
            clazz = (Class<?>)r;
            r = null;
        }
        else {
            clazz = r.getClass();
        }
        init(clazz,r);
    }

    public void init(Class<?> clazz, Object r) {
        // Loads the XML first, so the store holds the texts and the class is in the init list
        // before any field is bound.
        CMResourceStore.getInstance().putXML(clazz);
        CMResource ra = clazz.getAnnotation(CMResource.class);
        if (ra != null) {
            bind(clazz, ra, r);
        }
    }

    /**
     * Rebinds every class loaded so far, always with a null target.
     */
    public void init() {
        for (Class<?> clazz : CMResourceStore.getInstance().getInitList()) {
            CMResource ra = clazz.getAnnotation(CMResource.class);
            bind(clazz, ra, null);
        }
    }

    public String getText(Enum<?> field) {
        try {
            Class<?> enumClass = field.getClass();
            // Enum constants are public fields of their enum class, so the constant's @CMText
            // annotation is found through its name. Any failure yields null.
            Field enumField = enumClass.getField(field.name());
            return getText(enumField);
        }
        catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }

    public String getText(Field field) {
        String text = null;
        CMText ta = field.getAnnotation(CMText.class);
        if (ta != null) {
            Class<?> clazz = field.getDeclaringClass();
            CMResource ra = clazz.getAnnotation(CMResource.class);
            if (ra != null) {
                CMResourceKey key;
                // A nonzero annotation id gives an id key; otherwise the key uses the Java field
                // name, not the annotation's name.
                if (ta.id() != 0) {
                    key = new CMResourceKey(ra.id(),ta.id());
                }
                else {
                    key = new CMResourceKey(ra.id(),field.getName());
                }
                text = getText(key);
                // On a miss the declaring class is initialized once, which loads its XML, and the
                // lookup is retried.
                if (text == null) {
                    init(clazz);
                    text = getText(key);
                }
            }
        }
        return text;
    }

    public String getText(int resourceId, int textId) {
        return getText(new CMResourceKey(resourceId, textId));
    }

    public String getText(CMResourceKey key) {
        return getText(key, null);
    }

    /**
     * Null and empty both count as missing. A non-empty default is returned before the parent is
     * asked, and the parent is asked without that default. For example, a text missing in de_CH
     * and de is taken from the English root.
     */
    public String getText(CMResourceKey key, String defaultValue) {
        String text = CMResourceStore.getInstance().get(locale, key);
        if (StringTools.isEmpty(text)) {
            if (!StringTools.isEmpty(defaultValue)) {
                return defaultValue;
            }
            if (parent != null) {
                text = parent.getText(key);
            }
        }
        return text;
    }

    /**
     * The placeholder is written first, so a field whose lookup fails keeps "{name}". Fields with
     * both ids nonzero are looked up by id only and are never retried by name; all others are
     * grouped by name.
     */
    private void bind(Class<?> clazz, CMResource ra, Object r) {
        // Groups fields that share a text name, so each name is looked up once and its value set
        // on all of them.
        ListMap<String,Field> nameLookUp = new ListMap<>();
        for (Field field : clazz.getDeclaredFields()) {
            CMText ta = field.getAnnotation(CMText.class);
            if (ta != null) {
                field.setAccessible(true);
                String name = ta.name();
                if (StringTools.isEmpty(name)) {
                    name = field.getName();
                }
                String value = CMResourceFormat.getMissingValue(name);
                setTextValue(r, field, value);
                if ((ra.id() != 0) && (ta.id() != 0)) {
                    value = getText(ra.id(), ta.id());
                    if (value != null) {
                        setTextValue(r, field, value);
                    }
                }
                else {
                    nameLookUp.add(name, field);
                }
            }
        }
        if (nameLookUp.size() > 0) {
            bindByName(r, ra, nameLookUp);
        }
    }

    private void bindByName(Object r, CMResource ra, ListMap<String,Field> nameLookUp) {
        for (String name : nameLookUp.keySet()) {
            CMResourceKey key = new CMResourceKey(ra.id(), name);
            String value = getText(key);
            // A name with no text leaves its fields holding the placeholder.
            if (value != null) {
                for (Field field : nameLookUp.get(name)) {
                    setTextValue(r, field, value);
                }
            }
        }
    }

    /**
     * Writes a text into a String field, optionally reached through a slash-separated path in the
     * annotation. For "a/b" the loop reads the annotated field's value, finds "a" in that field's
     * declared type, then reads a's value and finds "b" in a's type. The last field is set on the
     * last object read. It returns false on any reflection failure or when the final field is not
     * a String.
     */
    private boolean setTextValue(Object r, Field field, String value) {
        CMText ta = field.getAnnotation(CMText.class);
        if (ta != null) {
            String path = ta.field();
            if (path == null) {
                return false;
            }
            if (path.length() > 0) {
                for (String target : path.split("/")) {
                    Class<?> type = field.getType();
                    try {
                        field.setAccessible(true);
                        r = field.get(r);
                        field = type.getDeclaredField(target);
                    }
                    catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                        return false;
                    }
                }
            }
            if (field.getType() == String.class) {
                Reflection.setField(r, field, value);
                return true;
            }
        }
        return false;
    }
}
