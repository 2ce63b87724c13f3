/*
 * Plain mutable bean holding one web service entry; nothing is validated, so a new instance has id
 * 0 and a null name and URL until the setters run.
 */
package com.drasalor.common.config;

/**
 * One web service of a {@link WsConfigList}: id, name and URL.
 */
public class WsConfig
{
    private int    id;
    private String name;
    private String url;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
