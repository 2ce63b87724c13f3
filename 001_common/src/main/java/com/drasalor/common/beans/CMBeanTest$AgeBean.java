/*
 * Binds an Integer age and a String name and exposes them through typed accessors built on
 * CMBean's getValue and setValue.
 */
package com.drasalor.common.beans;

class AgeBean extends CMBean
{
    AgeBean()
    {
        bind("age", new CMBeanProperty<Integer>(Integer.class));
        bind("name", String.class);
    }

    void setAge(int age)
    {
        setValue("age", age);
    }

    int getAge()
    {
        return getValue("age");
    }

    void setName(String name)
    {
        setValue("name", name);
    }

    String getName()
    {
        return getValue("name");
    }
}
