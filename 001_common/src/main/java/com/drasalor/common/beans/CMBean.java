/*
 * Gives subclasses named, observable properties. bind registers a CMBeanProperty under a name in
 * this bean's map and records this bean's Entry in the property. A later setValue on that property
 * calls back propertyChanged here, which broadcasts through the PropertyChangeSupport to the
 * registered listeners. A name must be bound before getValue, setValue or getProperty use it.
 */
package com.drasalor.common.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMBean
{
    private final PropertyChangeSupport support    = new PropertyChangeSupport(this);

    private final Map<String, CMBeanProperty<?>> properties =
                                                           new HashMap<String, CMBeanProperty<?>>();
    /**
     * One token that this bean hands to every property it binds; unbind removes it from a property
     * to learn which names to drop from this bean's map.
     */
    private final Entry                               entry      = new Entry(this);

    protected void bind(String name, CMBeanProperty<?> property)
    {
        // The property keeps its own name-to-entry map, so the same property can be bound to
        // several beans, or to one bean under several names, and setValue notifies each of them.
        property.beans.put(name, entry);
        properties.put(name, property);
    }

    protected <T> void bind(String name, Class<T> type)
    {
        bind(name, new CMBeanProperty<T>(type));
    }

    protected void unbind(CMBeanProperty<?> property)
    {
        List<String> names = property.beans.removeValue(entry);
        properties.keySet().removeAll(names);
    }

    @SuppressWarnings("unchecked")
    protected <T> CMBeanProperty<T> getProperty(String name)
    {
        CMBeanProperty<?> property = properties.get(name);
        if (property == null)
            throw new IllegalArgumentException("Property not bound: "+name);
        // Unchecked cast where T comes from the caller, so asking for the wrong type fails with
        // ClassCastException where the value is used, not here.
        return (CMBeanProperty<T>)property;
    }

    protected <T> T getValue(String name)
    {
        CMBeanProperty<T> property = getProperty(name);
        return property.getValue();
    }

    protected <T> void setValue(String name, T value)
    {
        CMBeanProperty<T> property = getProperty(name);
        property.setValue(value);
    }

    void propertyChanged(String name, Object oldValue, Object newValue)
    {
        // PropertyChangeSupport fires no event when the old and new values are equal and non-null,
        // so setting age to 30 twice fires only once.
        support.firePropertyChange(name, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public String toString()
    {
        return properties.toString();
    }

    static class Entry
    {
        final CMBean bean;

        Entry(CMBean bean)
        {
            this.bean = bean;
        }
    }
}
