package com.drasalor.common.tools.config;

import com.drasalor.common.tools.logging.Logger;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of an XML file base configuration file.
 * <p>
 * The XMLConfigurationFile code provides all base functionality of file access (location, opening, reading).
 * <p>
 * In order to save modifications, the whole XML document is written back to the configuration file (meaning, any formatting and
 * comments of the original document will be lost!).
 * <p>
 * The document modification is implemented in the XMLConfigSection class. The same Document object is used for all sections.
 * 
 * @see XMLConfigSection
 */
public class XMLConfigurationFile {

    /**
     * This field is either null or ends with "/", so the filename can be appended directly.
     */
    private final String configFilePath;
    private final String configFilename;
    private final String configDtdFilename;
    private String dtdFilePath = null;
    /**
     * When this is null, getUsingClass() falls back to getClass().
     */
    private Class usedInClass = null;

    // previously read document
    private Document document = null;

    /**
     * Constructor using an already available document.
     * 
     * @param document
     *            Configuration document.
     * @param configFilename
     *            Config filename.
     * @param configDtdFilename
     *            The name of the DTD file. This file relative to the classpath.
     */
    public XMLConfigurationFile(Document document,
                                String configFilename,
                                String configDtdFilename) {
        // Passing null for the path property leaves configFilePath null. Because the document is
        // preset, read() returns it without opening any file.
        this(configFilename, configDtdFilename, null);
        this.document = document;
    }

    /**
     * Constructor without DTD.
     * 
     * @param configFilename
     *            Config filename.
     * @param configPathPropertyName
     *            Config file path system property name or absolute config file path itself, or <code>null</code> if there is no static
     *            config path. The absolute value path is only considered of there is no system property with that name set.
     */
    public XMLConfigurationFile(String configFilename,
                                String configPathPropertyName) {
        this(configFilename, null, configPathPropertyName);
    }

    /**
     * Constructor that sets up all configuration values.
     * 
     * @param configFilename
     *            Config filename.
     * @param configDtdFilename
     *            The name of the DTD file. This file relative to the classpath.
     * @param configPathPropertyName
     *            Config file path system property name or absolute config file path itself, or <code>null</code> if there is no static
     *            config path. The absolute value path is only considered of there is no system property with that name set.
     */
    public XMLConfigurationFile(String configFilename,
                                String configDtdFilename,
                                String configPathPropertyName) {
        this.configFilename = configFilename;
        this.configDtdFilename = configDtdFilename;

        Logger.FILE.trace("Creating XMLConfigurationFile instance: config filename=" + this.configFilename +
            ", config DTD filename=" + this.configDtdFilename + ", config path system property name=" + configPathPropertyName);

        // retrieve reading path from property
        if (configPathPropertyName != null) {
            String path = System.getProperty(configPathPropertyName);
            // A system property takes precedence. The name itself is used as the path only if no
            // such property is set and a file or directory with that name exists.
            if (path == null && new File(configPathPropertyName).exists()) {
                Logger.FILE.trace("System property '" + configPathPropertyName + "' not found." +
                    "Considering property name as value...");
                path = configPathPropertyName;
            }
            // Example: "/etc/app" becomes "/etc/app/", and read() then opens
            // "/etc/app/config.xml".
            this.configFilePath = path == null ? null : (path.endsWith("/") ? path : path + "/");
        } else {
            this.configFilePath = null;
        }

        Logger.FILE.trace("Config file path: " + (this.configFilePath != null ? this.configFilePath : "not found"));
    }

    /**
     * Setting the class which is used to look up resources (config file and DTD). If not set, the class of this instance is used.
     * 
     * @param clazz
     *            current class of calling context
     * @return instance of XMLConfigurationFile, for further using
     */
    public final XMLConfigurationFile setUsingClass(Class clazz) {
        this.usedInClass = clazz;
        return this;
    }

    /**
     * Create the configuration file. If the file or path already exists, an exception is thrown.
     * 
     * @param configRootName
     *            Name of the config file holder section.
     * @return This instance;
     * @throws IOException
     *             if creating the file failed.
     */
    public XMLConfigurationFile create(String configRootName) throws IOException {
        // Without a configured path, the file is created relative to the working directory.
        File configFile = getConfigurationFile();
        if (configFile.exists()) {
            throw new IOException("Configuration file already exists: " + configFile.toString());
        }
        if (configFile.isDirectory()) {
            throw new IOException("Configuration file path points to directory: " + configFile.toString());
        }

        configFile.createNewFile();

        // create empty doc
        try {
            this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IOException("Creating empty document failed.", e);
        }
        // The new document holds only a root element named configRootName, and write() replaces
        // the contents of the empty file that was just created.
        this.document.appendChild(this.document.createElement(configRootName));
        write(this.document, configFile);
        return this;
    }

    /**
     * Does this configuration file exist, obviously?
     * 
     * @return <code>true</code> if the configuration file exists (in detected path)
     */
    public boolean exists() {
        return getConfigurationFile().exists();
    }

    /**
     * Save current status of the configuration document to file.
     * 
     * @throws IOException
     *             if writing the file failed.
     */
    public void save() throws IOException {
        // This always writes to getConfigurationFile(). With no configured path, that is the bare
        // filename relative to the working directory, even when the document was read from the
        // classpath.
        write(this.document, getConfigurationFile());
    }

    /**
     * Write the given document to the given file.
     * 
     * @param theDocument
     *            Document to be written.
     * @param toFile
     *            Target file.
     * @throws IOException
     *             if writing the file failed.
     */
    protected static void write(Document theDocument,
                                File toFile) throws IOException {
        // If no document was loaded or created, the target file is left untouched.
        if (theDocument == null) {
            Logger.APPLICATION.info("No document to be written.");
            return;
        }

        try (
            // try resource in order to auto-close the stream
            FileOutputStream out = new FileOutputStream(toFile.getAbsolutePath())) {
            DOMSource source = new DOMSource(theDocument);
            StreamResult result = new StreamResult(out);
            try {

                TransformerFactory factory = TransformerFactory.newInstance();

                // These settings must be made on the factory before newTransformer() is called,
                // because the transformer takes its settings from the factory when it is created.
                factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
                factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);

                // newTransformer() without a stylesheet is an identity transform that copies the
                // DOM as it is.
                Transformer transformer = factory.newTransformer();
                transformer.transform(source, result);
            } catch (TransformerException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Retrieve the (assumed) root element of the config file.
     * 
     * @return Root element.
     * @throws RuntimeException
     *             if configuration file has not yet been loaded.
     */
    public Element getRootElement() throws RuntimeException {
        // A document exists only after read(), create() or the document constructor.
        if (this.document == null) {
            throw new RuntimeException("Configuration file not loaded, yet.");
        }
        return this.document.getDocumentElement();
    }

    /**
     * Read the configuration file.
     * 
     * @param configRootName
     *            Name of the config file holder section. If <code>null</code>, validation of the root section satus will be disabled.
     * @return Config file root section element.
     * @throws IOException
     *             if reading the config file failed.
     */
    public Element read(String configRootName) throws IOException {
        // The document is cached. Later calls return it without rereading the file and without
        // checking configRootName again.
        if (this.document != null) {
            return this.document.getDocumentElement();
        }

        String fileNotFoundMsg = "Configuration file not found: ";

        File configFile = null;
        InputStream configFileStream = null;

        // Determine file reading mode and prepare input stream
        if (this.configFilePath != null) {
            // read from file path
            String fullpath = this.configFilePath + this.configFilename;
            configFile = new File(fullpath);
            Logger.FILE.trace("Reading XML configuration from file " + configFile.toString());

            if (!configFile.exists()) {
                throw new FileNotFoundException(fileNotFoundMsg + fullpath);
            }
            configFileStream = new FileInputStream(configFile);

        } else {
            // read configuration file from classpath via classloader as a resource
            Logger.FILE.trace("Reading XML configuration via classloader as resource. Filename: " + this.configFilename);
            // Class.getResourceAsStream resolves a name without a leading "/" relative to the
            // package of that class, which is why setUsingClass changes where the file is found.
            configFileStream = getUsingClass().getResourceAsStream(this.configFilename);
            if (configFileStream == null) {
                // if file cannot be loaded via resource stream, throw FileNotFoundException
                // to handle it as it's file not found (and not IO error)
                throw new FileNotFoundException(fileNotFoundMsg + this.configFilename);
            }
        }

        Logger.FILE.trace("Reading XML configuration input stream opened.");

        // get DTD if available and configure validation
        final String uriBase = getDtdFilePath();
        // Validation is enabled only when a DTD location is known. If a DTD name is configured but
        // the resource is missing, getDtdFilePath throws and parsing never starts.
        boolean doValidate = uriBase != null;

        Logger.FILE.trace("Using SAXBuilder to reading XML configuration from stream...");

        // parse the document, resolving entities against the DTD
        this.document =
            XmlTools.parse(new InputSource(configFileStream), doValidate, new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId,
                                                 String systemId) throws SAXException, IOException {
                    // Every external entity resolves to the configured DTD, whatever its public or
                    // system ID. The DOCTYPE location in the file itself is not used.
                    return new InputSource(uriBase);
                }
            });

        Logger.FILE.trace("XML sucessfully read from stream.");

        // verify the document root name
        Element rootElement = this.document.getDocumentElement();

        if (configRootName != null) {
            Logger.FILE.trace("Validating XML document...");
            String rootName = rootElement.getNodeName();
            // The comparison ignores case, so "CONFIG" matches "config". The document is already
            // stored at this point, so after this exception a later read() returns it without
            // checking again.
            if (!configRootName.equalsIgnoreCase(rootName)) {
                throw new RuntimeException("Invalid config file root element name: " + rootName + ". " + configRootName + " expected.");
            }
        }

        return rootElement;
    }

    /**
     * Read the configuration file and return the requested section.
     * <p>
     * The returned instance of an {@link XMLConfigSection} is the one to use in order to access the configuration file.
     * 
     * @param configRootName
     *            Name of the config file holder section. If <code>null</code>, validation of the root section satus will be disabled.
     * @return Config file root section.
     * @throws IOException
     *             if reading the config file failed.
     */
    public XMLConfigSection getRootSection(String configRootName) throws IOException {
        XMLConfigSection rootSection = new XMLConfigSection(read(configRootName));
        return rootSection;
    }

    /**
     * Get the DTD (defined at the constructor level, relative to CLASSPATH) location for the configuration file.
     * 
     * @return External form of the DTD file URL, or <code>null</code> if no DTD is configured.
     * @throws FileNotFoundException
     *             if no such DTD file has been found.
     */
    private String getDtdFilePath() throws FileNotFoundException {
        // The lookup runs only once and its result is kept. A path set by setDtdFilepath skips the
        // lookup and enables validation even when no DTD filename was given.
        if (this.dtdFilePath == null && this.configDtdFilename != null) {
            URL fileUrl = getUsingClass().getResource(this.configDtdFilename);
            if (fileUrl == null) {
                // ClassLoader.getResource treats the name as absolute. This differs from
                // Class.getResource, which resolves names relative to the package.
                fileUrl = Thread.currentThread().getContextClassLoader().getResource(this.configDtdFilename);
            }
            if (fileUrl == null) {
                throw new FileNotFoundException("DTD file not found: " + this.configDtdFilename);
            } else {
                this.dtdFilePath = fileUrl.toExternalForm();
            }
        }
        return this.dtdFilePath;
    }

    /**
     * Get the class, which is considered as current class.
     * 
     * @return class to determine the resources against - if set via setUsingClass(Class) before. If it's not set, the class of this
     *         XMLConfigurationFile instance is used.
     */
    private Class getUsingClass() {
        // getClass() returns the runtime class, so a subclass resolves resources relative to its
        // own package.
        return this.usedInClass == null ? getClass() : this.usedInClass;
    }

    /**
     * Return the configuration file being used by this instance.
     * 
     * @return Configuration File.
     */
    public File getConfigurationFile() {
        // Without a configured path, the filename is relative to the working directory.
        String fullpath = this.configFilePath != null ? this.configFilePath + this.configFilename : this.configFilename;
        return new File(fullpath);
    }

    /**
     * Setting the DTD file absolute path.
     * 
     * @param filePath
     *            Absolute path to DTD.
     */
    public void setDtdFilepath(String filePath) {
        // A null value is ignored, so a DTD path set earlier cannot be cleared through this
        // method.
        if (filePath == null) {
            return;
        }
        this.dtdFilePath = filePath;
    }
}
