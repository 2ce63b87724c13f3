/*
 * Holds one typed value and the beans it is bound to. setValue stores the new value, then reports
 * the old and new values to each bound bean under each name it was bound with.
 */
package com.drasalor.common.beans;

import com.drasalor.common.tools.types.ListMap;

public class CMBeanProperty<T>
{
    private final Class<T>       type;

    private T value;

    final ListMap<String, CMBean.Entry> beans = new ListMap<String, CMBean.Entry>();

    public CMBeanProperty(Class<T> type)
    {
        this(type, null);
    }

    public CMBeanProperty(Class<T> type, T value)
    {
        this.type = type;
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        T oldValue = this.value;
        this.value = value;
        // The field is updated before notifying, so a listener that reads the bean sees the new
        // value.
        firePropertyChanged(oldValue);
    }

    protected void firePropertyChanged(T oldValue)
    {
        for (String name : beans.keySet())
        {
            for (CMBean.Entry entry : beans.get(name))
                entry.bean.propertyChanged(name, oldValue, this.value);
        }
    }

    public Class<T> getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
