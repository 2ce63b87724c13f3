/*
 * Holds a user, a service URL and a set of named web-service entries, and converts them to and
 * from a wslist XML form. The static get builds a list from a Lago4 config entry. When that
 * entry's config URL is set, get fetches the XML through ConfigClient and parses it with read.
 * marshal writes one list back in the same element layout that read expects. The setters turn null
 * into an empty string, so user and service URL are never null.
 */
package com.drasalor.common.config;

import com.drasalor.common.config.lago4.Lago4ConfigEntry;
import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.misc.NumberTools;
import com.drasalor.common.tools.misc.StringTools;
import com.drasalor.common.tools.xml.DtdResolver;
import com.drasalor.common.tools.xml.XmlTools;
import com.drasalor.common.tools.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsConfigList
{
    public static WsConfigList get(String user, String password, Lago4ConfigEntry lagoConfigEntry)
    {
        WsConfigList wslist = new WsConfigList();
        wslist.setUser(user);
        wslist.setServiceUrl(lagoConfigEntry.getServiceUrl());
        String configUrl = lagoConfigEntry.getLagoConfig().getConfigUrl();
        // Without a config URL no remote lookup is made, and the result carries only the user and
        // the entry's service URL.
        if (configUrl == null || configUrl.length() == 0)
            return wslist;

        ConfigClient client = ConfigClient.newClient(configUrl);
        try
        {
            InputStream bIn = client.getWebServiceConfig(user, password, lagoConfigEntry.getName());
            WsConfigList[] wslists = read(bIn);
            // Only a response with exactly one wslist replaces the default, and then user and URL
            // come from the XML rather than from the arguments. Zero lists, several lists or an
            // IOException leave the default in place.
            if (wslists.length == 1)
                wslist = wslists[0];
        }
        catch (IOException e)
        {
            Logger.APPLICATION.error("Retrieving WebService configuration failed: "
                            + e.getMessage());
        }
        return wslist;
    }

    /**
     * Passed to toArray so that an empty map yields this shared array; a non-empty map gets a new
     * array of the right size.
     */
    private static final String[]    NO_KEYS = new String[0];
    private final Map<String, WsConfig> list    = new HashMap<String, WsConfig>();

    private String                      user;
    private String                      serviceUrl;

    public WsConfigList()
    {
        this(null);
    }

    public WsConfigList(String serviceUrl)
    {
        this.setUser(null);
        this.setServiceUrl(serviceUrl);
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = (user != null ? user : "");
    }

    public String getServiceUrl()
    {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl)
    {
        this.serviceUrl = (serviceUrl != null ? serviceUrl : "");
    }

    public String[] getServiceNames()
    {
        return list.keySet().toArray(NO_KEYS);
    }

    public WsConfig getServiceByName(String name)
    {
        return list.get(name);
    }

    public void addService(WsConfig service)
    {
        // Keyed by name, so adding a second service with the same name replaces the first.
        this.list.put(service.getName(), service);
    }

    @Override
    public String toString()
    {
        String str = "";
        if (!StringTools.isEmpty(user))
            str = user + "@";
        str += serviceUrl;
        if (list.size() > 0)
            str += " +" + list.size();
        return str;
    }

    public static WsConfigList[] read(InputStream bIn) throws IOException
    {
        Document document = XmlTools.parseUTF8(bIn, new DtdResolver(WsConfigList.class.getPackage(),
                        "wslist-1_0.dtd"));
        Element element = document.getDocumentElement();
        // getElementsByTagName finds wslist elements at any depth below the root, in document
        // order; the root element itself is not included.
        NodeList nodeList = element.getElementsByTagName("wslist");
        List<WsConfigList> lists = new ArrayList<WsConfigList>();
        for (int i = 0, n = nodeList.getLength(); i < n; i++)
        {
            element = (Element)nodeList.item(i);
            WsConfigList list = new WsConfigList();
            // DOM returns an empty string for a missing attribute, and the setters keep it as is.
            list.setUser(element.getAttribute("user"));
            list.setServiceUrl(element.getAttribute("url"));

            // Taken before element is reassigned below; inside the loop, element then points at
            // each ws element in turn.
            NodeList serviceNodes = element.getElementsByTagName("ws");
            for (int k = 0, m = serviceNodes.getLength(); k < m; k++)
            {
                element = (Element)serviceNodes.item(k);
                int id = NumberTools.parseInt(element.getAttribute("id"));
                String name = element.getAttribute("name");
                String url = element.getAttribute("url");
                if (!url.startsWith("http"))
                    url = "http://" + url;

                WsConfig service = new WsConfig();
                service.setId(id);
                service.setName(name);
                service.setUrl(url);
                list.addService(service);
            }
            lists.add(list);
        }

        return lists.toArray(new WsConfigList[lists.size()]);
    }

    public byte[] marshal() throws IOException
    {
        final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        final XmlWriter xmlWriter = new XmlWriter(bOut, "UTF-8");
        xmlWriter.setPrettyXml(true);
        // Writes a wslists root around a single wslist, the shape that read parses, so reading
        // these bytes back yields a one-element array.
        xmlWriter.addDtdHeading("wslists", "wslist-1_0.dtd");
        xmlWriter.startElement("wslists");
        {
            xmlWriter.startElement("wslist");
            xmlWriter.addAttribute("user", user);
            xmlWriter.addAttribute("url", serviceUrl);

            // Services are written in HashMap iteration order, which need not match the order they
            // were added.
            for (WsConfig service : list.values())
            {
                xmlWriter.startElement("ws");
                xmlWriter.addAttribute("id", Integer.toString(service.getId()));
                xmlWriter.addAttribute("name", service.getName());
                xmlWriter.addAttribute("url", service.getUrl());
                xmlWriter.endElement();
            }
            xmlWriter.endElement();
        }
        xmlWriter.endElement();
        xmlWriter.close();
        return bOut.toByteArray();
    }
}
