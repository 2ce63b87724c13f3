/*
 * Locale-bound text manager that fills String fields marked with CMText from an XML text resource,
 * and records each localized text in a repository keyed by block id and text id. init registers
 * each class/target pair once, runs initXML and then applies override texts, so override values
 * win over XML ones. getText asks the override repository first and falls back to the main
 * repository. setOverride swaps the override and replays every registered pair against its default
 * XML stream. The resources set and the override are changed only while holding monitor.
 */
package com.drasalor.common.resource;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;
import com.drasalor.common.resource.repository.CMResourceRepository;
import com.drasalor.common.resource.xml.schema.CMXMLBlock;
import com.drasalor.common.resource.xml.schema.CMXMLText;
import com.drasalor.common.resource.xml.schema.TextResource;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.Reflection;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.types.ListMap;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class CMResourceMgrImpl extends CMResourceMgr
{
    /**
     * Lock for registration and override changes. Java monitors are reentrant, so setOverride can
     * call init while already holding it.
     */
    private final Object monitor = new Object();

    private final Locale locale;

    private final CMResourceRepository repository;

    /**
     * Pairs already initialised, used both to skip repeated init calls and to replay them when the
     * override changes.
     */
    private Set<InitRes> resources;

    /**
     * Stays null until setOverride is called.
     */
    private CMResourceRepository override;

    protected CMResourceMgrImpl(Locale locale, CMResourceRepository repository)
    {
        this.locale = locale;
        this.repository = repository;
        this.resources = new HashSet<>();
    }

    /**
     * Replays each class registered on master through init(Class), without the master's target
     * objects.
     */
    void initFrom(CMResourceMgrImpl master)
    {
        synchronized (master.resources)
        {
            for (InitRes initRes : master.resources)
            {
                this.init(initRes.clazz);
            }
        }
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    @Override
    protected InputStream getDefaultResourceStream(Class<?> clazz)
    {
        // Only classes annotated with CMResource get a default stream. An empty path becomes the
        // simple class name plus .xml, resolved relative to the class's package; for example,
        // class Foo gives Foo.xml beside it.
        CMResource ra = clazz.getAnnotation(CMResource.class);
        if (ra != null)
        {
            String path = ra.path();
            if (StringTools.isEmpty(path))
            {
                path = clazz.getSimpleName() + ".xml";
            }
            return clazz.getResourceAsStream(path);
        }

        return null;
    }

    @Override
    public void init(Class<?> clazz, Object r, InputStream rs)
    {
        synchronized (monitor)
        {
            // add returns false for a pair seen before, so a repeated init of the same class and
            // target is ignored and its stream is not read.
            if (this.resources.add(new InitRes(clazz, r)))
            {
                this.initXML(clazz, r, rs);
                if (override != null)
                {
                    CMResource ra = clazz.getAnnotation(CMResource.class);
                    // Overrides are looked up by the class's CMResource id, so a class with id 0
                    // keeps its XML values.
                    if (ra != null && ra.id() != 0)
                    {
                        this.override(clazz, r, ra);
                    }
                }
            }
        }
    }

    @Override
    public String getText(int resourceId, int textId)
    {
        String text = null;
        if (override != null)
        {
            text = override.get(resourceId, textId);
        }

        // A null from the override falls through to the repository, and a null from both is
        // returned as is.
        if (text == null)
        {
            text = repository.get(resourceId, textId);
        }
        return text;
    }

    private void override(Class<?> clazz, Object r, CMResource ra)
    {
        for (Field field : clazz.getDeclaredFields())
        {
            CMText ta = field.getAnnotation(CMText.class);
            if (ta != null && ta.id() != 0)
            {
                String text = override.get(ra.id(), ta.id());
                if (text != null)
                {
                    Reflection.setField(r, field, text);
                }
            }
        }
    }

    @Override
    public void setOverride(CMResourceRepository override)
    {
        synchronized (monitor)
        {
            this.override = override;

            // Emptying the set first lets init add each pair again. Pairs first given an explicit
            // stream are reloaded from the default stream instead.
            Set<InitRes> currentResources = resources;

            resources = new HashSet<>();

            for (InitRes initRes : currentResources)
            {
                InputStream rs = this.getDefaultResourceStream(initRes.clazz);

                this.init(initRes.clazz, initRes.target, rs);
            }
        }
    }

    private void initXML(Class<?> clazz, Object r, InputStream rs)
    {
        TextResource tr = this.getXML(rs);
        CMXMLBlock block = tr.getBlock();
        if (block != null)
        {
            ListMap<String, Field> nameLookUp = new ListMap<>();
            ListMap<Integer, Field> idLookUp = new ListMap<>();

            for (Field field : clazz.getDeclaredFields())
            {
                CMText ta = field.getAnnotation(CMText.class);
                if (ta != null)
                {
                    field.setAccessible(true);

                    String name = ta.name();
                    if (StringTools.isEmpty(name))
                    {
                        name = field.getName();
                    }

                    // Every annotated field first gets the missing-value text for its name, so a
                    // field with no matching XML entry does not keep an older value.
                    String value = CMResourceFormat.getMissingValue(name);
                    this.setTextValue(r, field, value);

                    // Fields are matched by name (the annotation name or else the field name) and,
                    // when the id is non-zero, by id as well. A field hit by both is set twice
                    // with the same value.
                    nameLookUp.add(name, field);
                    if (ta.id() != 0)
                    {
                        idLookUp.add(ta.id(), field);
                    }
                }
            }

            for (CMXMLText text : block.getText())
            {
                String value = null;
                // German and French entries are used only for those languages. Any other language,
                // or a missing entry, falls back to English.
                switch (this.locale.getLanguage())
                {
                    case LANG_DE:
                        value = text.getDe();
                        break;
                    case LANG_FR:
                        value = text.getFr();
                        break;
                }

                if (value == null)
                {
                    value = text.getEn();
                }

                // Only texts whose block and entry both carry an id are stored in the repository.
                if (block.getId() != null && text.getId() != null)
                {
                    this.repository.put(block.getId(), text.getId(), value);
                }

                for (Field field : nameLookUp.get(text.getName()))
                {
                    this.setTextValue(r, field, value);
                }

                for (Field field : idLookUp.get(text.getId()))
                {
                    this.setTextValue(r, field, value);
                }
            }
        }
    }

    private TextResource getXML(InputStream rs)
    {
        TextResource tr = null;
        if (rs != null)
        {
            try
            {
                tr = XmlTools.unmarshal(rs, TextResource.class);
            }
            catch (ComoException e)
            {
                Logger.APPLICATION.error(e);
            }
        }

        // A null stream or a logged unmarshal error yields an empty TextResource, so initXML never
        // gets null.
        if (tr == null)
        {
            tr = new TextResource();
        }

        return tr;
    }

    /**
     * Returns true only when a String field was set. The field path walks nested objects; for
     * example, path a/b on field f reads r.f, then its field a, then sets field b of that object.
     */
    private boolean setTextValue(Object r, Field field, String value)
    {
        CMText ta = field.getAnnotation(CMText.class);
        if (ta != null)
        {
            String path = ta.field();

            if (path == null)
            {
                return false;
            }

            if (path.length() > 0)
            {
                // Walk the "/"-separated field path down to the target field
                for (String target : path.split("/"))
                {
                    // The lookup uses the declared type rather than the runtime class, and
                    // getDeclaredField does not see inherited fields. Any reflection failure
                    // returns false.
                    Class<?> type = field.getType();
                    try
                    {
                        field.setAccessible(true);
                        r = field.get(r);
                        field = type.getDeclaredField(target);
                    }
                    catch (NoSuchFieldException | SecurityException | IllegalArgumentException
                        | IllegalAccessException e)
                    {
                        return false;
                    }
                }
            }

            if (field.getType() == String.class)
            {
                Reflection.setField(r, field, value);
                return true;
            }
        }

        return false;
    }

    /**
     * Identity key for a registered class and target, where the target may be null.
     */
    private static class InitRes
    {
        private final Class<?> clazz;

        private final Object target;

        private final int hashCode;

        InitRes(Class<?> clazz, Object target)
        {
            this.clazz = clazz;
            this.target = target;

            // identityHashCode matches the reference comparison in equals, so distinct targets
            // that are equal by their own equals stay separate entries.
            if (target != null)
                this.hashCode = System.identityHashCode(this.target);
            else
                this.hashCode = clazz.hashCode();
        }

        @Override
        public int hashCode()
        {
            return this.hashCode;
        }

        @Override
        public boolean equals(Object obj)
        {
            InitRes that = (InitRes) obj;
            if (that.clazz == this.clazz && that.target == this.target)
                return true;
            else
                return false;
        }
    }
}
