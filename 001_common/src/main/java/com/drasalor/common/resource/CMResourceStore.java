/*
 * Singleton holding every loaded text, mapped by locale and CMResourceKey and filled from an XML
 * file next to each annotated class. It remembers which classes loaded, so reset can clear and
 * reload them. Loading locks initLookUp and then masterLookUp, and reset takes them in the same
 * order.
 */
package com.drasalor.common.resource;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.xml.schema.CMXMLBlock;
import com.drasalor.common.resource.xml.schema.CMXMLText;
import com.drasalor.common.resource.xml.schema.TextResource;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CMResourceStore {

    private static final CMResourceStore instance = new CMResourceStore();

    public static CMResourceStore getInstance() {
        return instance;
    }

    /**
     * Each XML entry is stored under four locales, and a language the XML lacks may be stored as a
     * null value.
     */
    private final Map<Locale,Map<CMResourceKey,String>> masterLookUp = new HashMap<>();
    private final Set<Class<?>> initLookUp = new HashSet<>();

    private CMResourceStore() {
    }

    public String get(Locale locale, CMResourceKey key) {
        synchronized (masterLookUp) {
            Map<CMResourceKey, String> localLookUp = masterLookUp.get(locale);
            return localLookUp != null ? localLookUp.get(key) : null;
        }
    }

    public void put(Locale locale, CMResourceKey key, String value) {
        synchronized (masterLookUp) {
            Map<CMResourceKey, String> localLookUp = masterLookUp.computeIfAbsent(locale, k -> new HashMap<>());
            localLookUp.put(key, value);
        }
    }

    private static String getResourcePath(Class<?> clazz) {

        CMResource ra = clazz.getAnnotation(CMResource.class);
        // Assumes the class carries @CMResource. An empty path becomes the simple class name plus
        // ".xml", which getResourceAsStream resolves in the class's own package; for example, Foo
        // reads "Foo.xml".
        String path = ra.path();

        if (StringTools.isEmpty(path)){
            path = clazz.getSimpleName() + ".xml";
        }

        return path;
    }

    public void putXML(Class<?> clazz) {
        synchronized (initLookUp) {
            String path = getResourcePath(clazz);
            try (InputStream is = clazz.getResourceAsStream(path)) {
                TextResource tr = XmlTools.unmarshal(is, TextResource.class);
                CMXMLBlock block = tr.getBlock();
                if (block != null) {
                    // In a block with an id, each text is keyed by its id if present, else by its
                    // name. In a block without an id, every text is keyed by block 0 and its name.
                    if (block.getId() != null) {
                        int blockId = block.getId();
                        for (CMXMLText text : block.getText()) {
                            CMResourceKey key = text.getId() != null ? new CMResourceKey(blockId,text.getId().intValue()) : new CMResourceKey(blockId,text.getName());
                            put(key, text);
                        }
                    }
                    else {
                        block.getText().forEach( text -> {
                            CMResourceKey key = new CMResourceKey(0,text.getName());
                            put(key, text);
                        });
                    }
                }
                // Only reached when parsing succeeds, so a class whose XML fails to load is logged
                // and left out of the init list.
                initLookUp.add(clazz);
            }
            catch (Exception e) {
                Logger.APPLICATION.error("Unable to read text resource XML.",e);
            }
        }
    }

    private void put(CMResourceKey key, CMXMLText text) {
        // Only these four languages are filled; a manager for any other language finds nothing and
        // falls back to its parent.
        put(Locale.GERMAN, key, text.getDe());
        put(Locale.ENGLISH, key, text.getEn());
        put(Locale.FRENCH,key, text.getFr());
        put(Locale.forLanguageTag("es"),key, text.getEs());
    }

    /**
     * The set is copied before the loop because putXML adds to the same set. The intrinsic lock is
     * reentrant, so the nested putXML calls do not block.
     */
    public void reset() {
        synchronized (initLookUp) {
            synchronized (masterLookUp) {
                masterLookUp.clear();
            }
            for (Class<?> clazz : getInitList()) {
                putXML(clazz);
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate while classes are being added.
     */
    Class<?>[] getInitList() {
        Class<?>[] cs;
        synchronized (initLookUp) {
            cs = initLookUp.toArray(new Class<?>[0]);
        }
        return cs;
    }
}
