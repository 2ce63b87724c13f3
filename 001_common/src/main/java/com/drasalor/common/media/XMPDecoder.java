/*
 * Parses an XMP packet from a stream once, in the constructor, and keeps selected Dublin Core,
 * Photoshop, IPTC Core, EXIF, XMP Rights and custom "como" properties as fields that the getters
 * hand back unchanged. Single-valued properties are read directly, while array properties are
 * flattened by getStringArray into one "; "-separated string. The EXIF color space number is
 * turned into a label. Any XMPException raised during registration, parsing or reading is rethrown
 * as a ComoException, so no half-filled decoder is ever returned.
 */
package com.drasalor.common.media;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.XMPSchemaRegistry;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.InputStream;

/**
 * Decodes XMP metadata.
 */
public class XMPDecoder {   
    /**
     * Each field holds null unless its property was read; array-valued ones hold the joined text
     * from getStringArray.
     */
    private String creator;
    private String headline;
    private String description;
    private String keywords;
    private String genre;
    private String scene;
    private String subject;
    private String provider;
    private String importance;
    private String location;
    private String mimeType;
    private String colorSpace;
    private String title;
    private Boolean copyright;
    private String copyrightNotice;
    private String copyrightUrl;
    private String iccProfile;
    private String usageTerms;
    private String articleNumber;
    private String elementId;
    private String properties;
    private String style;
    private String shotType;
    private String view;
    
    /**
     * Constructs a new XMPDecoder for the given {@link InputStream}.
     * 
     * @param is input stream
     * @throws ComoException thrown if xmp reading fails
     */
    public XMPDecoder(InputStream is) throws ComoException {
        // Explicit nulls restate the field defaults; properties missing from the packet keep these
        // values.
        creator = null;
        headline = null;
        description = null;
        keywords = null;
        genre = null;
        scene = null;
        subject = null;
        provider = null;
        importance = null;
        location = null;
        mimeType = null;
        colorSpace = null;
        title = null;
        copyright = null;
        copyrightNotice = null;
        copyrightUrl = null;
        iccProfile = null;
        usageTerms = null;
        articleNumber = null;
        elementId = null;
        properties = null;
        style = null;
        shotType = null;
        view = null;
        try {
            XMPSchemaRegistry schemaRegistry = XMPMetaFactory.getSchemaRegistry();

            // The "como" prefix is registered in the factory's schema registry before parsing, so
            // the custom properties read near the end can be looked up under the "como:" names.
            schemaRegistry.registerNamespace("http://ns.drasalor.com/1.0/",
                    "como");
            XMPMeta meta = XMPMetaFactory.parse(is);
            // Used only for the EXIF color space check, to tell an absent property from a present
            // one before converting it to a number.
            XMPProperty prop = null; 

            String namespace = "http://ns.adobe.com/pdf/1.3/";
            String propName = "pdf:Creator";
            creator = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Headline";
            headline = meta.getPropertyString(namespace, propName);

            namespace = "http://purl.org/dc/elements/1.1/";
            propName = "dc:description";
            // dc:description is read as an array and joined, so several entries become one string.
            description = getStringArray(meta, namespace, propName);

            namespace = "http://purl.org/dc/elements/1.1/";
            propName = "dc:subject";
            // Keywords come from dc:subject, not from the IPTC SubjectCode, which fills the
            // subject field below.
            keywords = getStringArray(meta, namespace, propName);

            namespace = "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/";
            propName = "Iptc4xmpCore:IntellectualGenre";
            genre = meta.getPropertyString(namespace, propName);

            namespace = "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/";
            propName = "Iptc4xmpCore:Scene";
            // Scene and SubjectCode are arrays of codes; each becomes a "; "-joined string.
            scene = getStringArray(meta, namespace, propName);

            namespace = "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/";
            propName = "Iptc4xmpCore:SubjectCode";
            subject = getStringArray(meta, namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Credit";
            provider = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Urgency";
            importance = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/xap/1.0/rights/";
            propName = "xmpRights:UsageTerms";
            // Usage terms are read as an array, so all entries end up in one joined string.
            usageTerms = getStringArray(meta, namespace, propName);

            namespace = "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/";
            propName = "Iptc4xmpCore:Location";
            location = meta.getPropertyString(namespace, propName);

            namespace = "http://purl.org/dc/elements/1.1/";
            propName = "dc:format";
            mimeType = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/exif/1.0/";
            propName = "exif:ColorSpace";
            // The property is probed first because a numeric read is only attempted when the value
            // exists; absent, colorSpace stays null.
            prop = meta.getProperty(namespace, propName);
            if (prop != null) {
                long cs = meta.getPropertyLong(namespace, propName);
                // Only the value 1 maps to "sRGB"; any other number, for example 2 or 65535, is
                // reported as "Uncalibrated".
                if (cs == 1) {
                    colorSpace = "sRGB";
                } else {
                    colorSpace = "Uncalibrated";
                }
            }

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Title";
            title = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Marked";
            // Kept as a Boolean so a missing flag can stay null instead of turning into false.
            copyright = meta.getPropertyBoolean(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:Copyright";
            copyrightNotice = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:WebStatement";
            copyrightUrl = meta.getPropertyString(namespace, propName);

            namespace = "http://ns.adobe.com/photoshop/1.0/";
            propName = "photoshop:ICCProfile";
            iccProfile = meta.getPropertyString(namespace, propName);
         
            namespace = "http://ns.drasalor.com/1.0/";
            propName = "como:ArticleNumber";
            articleNumber = meta.getPropertyString(namespace, propName);    
            
            namespace = "http://ns.drasalor.com/1.0/";
            propName = "como:ElementID";
            elementId = meta.getPropertyString(namespace, propName);   
            
            namespace = "http://ns.drasalor.com/1.0/";
            propName = "como:Properties";
            properties = meta.getPropertyString(namespace, propName);       
            
            namespace = "http://ns.drasalor.com/1.0/";
            // The three numbered user fields of the custom namespace are stored as style, shot
            // type and view, in that order.
            propName = "como:Userfield-1";
            style = meta.getPropertyString(namespace, propName);
            
            namespace = "http://ns.drasalor.com/1.0/";
            propName = "como:Userfield-2";
            shotType = meta.getPropertyString(namespace, propName);
                        
            namespace = "http://ns.drasalor.com/1.0/";
            propName = "como:Userfield-3";
            view = meta.getPropertyString(namespace, propName);       
            
        } catch (XMPException xe) {
            // The library exception is kept as the cause and tagged as a third-party error.
            throw new ComoException("encountered exception when parsing XMP data", ErrorType.THIRDPARTY_LIB_ERROR, xe);
        }
    }   

    // Joins the non-empty items of an XMP array property with "; ", or returns null if there are none.
    private String getStringArray(XMPMeta meta, String namespace, String propName) throws XMPException {
        // Result stays null until the first non-empty item, so a missing array or one holding only
        // empty items yields null, not an empty string.
        String result = null;
        XMPProperty prop = meta.getProperty(namespace, propName);
        if (prop != null) {
            int count = meta.countArrayItems(namespace, propName);            
            
            for (int i = 0; i < count; i++) {
                // XMP array items are indexed from 1, hence i + 1 for the zero-based loop counter.
                String item = meta.getArrayItem(namespace, propName, i + 1).getValue();
                if (item != null && item.length() > 0) {
                    if (result == null) {
                        result = "";
                    }
                    // The separator is added only when text already exists, so no leading "; "
                    // appears; items "a", "" and "b" give "a; b".
                    if (result.length() > 0) {
                        result += "; ";
                    }
                    result += item;
                }
            }
        }
        return result;
    }

    /**
     * Returns the creator.
     * 
     * @return the creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * Returns the headline.
     * 
     * @return the headline
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * Returns the description.
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the keywords.
     * 
     * @return the keywords
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * Returns the genre.
     * 
     * @return the genre
     */
    public String getGenre() {
        return genre;
    }

    /**
     * Returns the scene.
     * 
     * @return the scene
     */
    public String getScene() {
        return scene;
    }

    /**
     * Returns the subject.
     * 
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Returns the provider.
     * 
     * @return the provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Returns the importance.
     * 
     * @return the importance
     */
    public String getImportance() {
        return importance;
    }

    /**
     * Returns the usage terms.
     * 
     * @return the usage terms
     */
    public String getUsageTerms() {
        return usageTerms;
    }

    /**
     * Returns the location.
     * 
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the mime type.
     * 
     * @return the mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the color space.
     * 
     * @return the color space
     */
    public String getColorSpace() {
        // Holds "sRGB", "Uncalibrated" or null when the packet had no EXIF color space.
        return colorSpace;
    }

    /**
     * Returns the title.
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the copyright.
     * 
     * @return the copyright
     */
    public Boolean getCopyright() {
        // May be null when the Photoshop Marked flag is absent, which callers must handle before
        // unboxing.
        return copyright;
    }

    /**
     * Returns the copyright notice.
     * 
     * @return the copyright notice
     */
    public String getCopyrightNotice() {
        return copyrightNotice;
    }

    /**
     * Returns the copyright url.
     * 
     * @return the copyright url
     */
    public String getCopyrightUrl() {
        return copyrightUrl;
    }

    /**
     * Returns the iccProfile.
     * 
     * @return the iccProfile
     */
    public String getICCProfile() {
        return iccProfile;
    }
    
    /**
     * Returns the articleNumber.
     * 
     * @return the articleNumber
     */
    public String getArticleNumber() {
        return articleNumber;
    }
    
    /**
     * Returns the elementId.
     * 
     * @return the elementId
     */
    public String getElementID() {
        return elementId;
    }
    
    /**
     * Returns the properties.
     * 
     * @return the properties
     */
    public String getProperties() {
        return properties;
    }
    
    /**
     * Returns the style.
     * 
     * @return the style
     */
    public String getStyle() {
        // Value of the custom "como:Userfield-1" property.
        return style;
    }
    
    /**
     * Returns the shotType.
     * 
     * @return the shotType
     */
    public String getShotType() {
        // Value of the custom "como:Userfield-2" property.
        return shotType;
    }
    
    /**
     * Returns the view.
     * 
     * @return the view
     */
    public String getView() {
        // Value of the custom "como:Userfield-3" property.
        return view;
    }
}
