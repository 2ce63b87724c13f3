package com.drasalor.common.tools.config;

import com.drasalor.common.tools.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *  An abstract class to load/store and access configuration information by
 *  means of an xpath like interface. Concrete implementation will concentrate
 *  on how the configuration information is gathered and stored. There are basically
 *  two main approaches: using a ram based structure or using the file persitently
 *  as storage.
 */
public abstract class LConfig
{
	/**
	 *  Inner class for shared xpath parsing and handling.
	 */
	private class XPathSegment
	{
		/**
		 * Segment kinds set by splitSegment; only the fields noted for a kind are filled in.
		 */
		public static final int	SIMPLE		= 1;	//   portion itself is the name of the node to be used
		public static final int	ATTRIBUTE	= 2;	//   portion is the name of the attribute to be used (without @)
		public static final int	COND_ARRAY	= 3;	// target[3] will access the fourth target[0] is first
		public static final int	COND_ATTRIB	= 4;	// target[@attrib='value'] will find a target with specific attribute
		public static final int	COND_SUBNODE= 5;	//  target[subnode='value'] will find a target with specific sub node
		public static final int	BACK		= 6;	// .. will set the next main element to be a parent of the actual

		public int		mode		= -1;
		public String	name		= null;
		public String	value		= null;
		public String	subnode		= null;			// only if mode=5
		public String	attribute	= null;			// only if mode=4
		public int		index		= -1;			// only when mode=3

	}

	/**
	 * Ordered node list used to chain path steps; nodes keep their insertion order.
	 */
	private class LNodeList implements NodeList
	{
		private Vector _v;	// holding Node objects
		
		public LNodeList()
		{
			_v = new Vector<>();
		}

		public LNodeList(Node node)
		{
			_v = new Vector<>(1);
			_v.add(node);
		}

		public int getLength()
		{
			return _v.size();
		}

		public Node item(int index)
		{
			return (Node) _v.get(index);
		}

		public void append(NodeList nl)
		{
			for (int inx = 0; inx < nl.getLength(); inx++)
			{
				_v.add(nl.item(inx));
			}
		}

		public void add(Node node)
		{
			_v.add(node);
		}

		/**
		 * Linear scan on every insert.
		 */
		public void addUnique(Node node)
		{
			if (!_v.contains(node))
			{
				_v.add(node);
			}
		}
	}

	private Document _document = null;	// the actual doc tree


    /**
	 *  Creates the given node with all hierarchie elements between the root and
	 *  the requested node. Hierarchie branches, that already exist, will just be
	 *   used to hang the new ones dereived from the path. When node already
	 *  exists, it will not be changed in any way.
	 *
	 *@param  xpath             relative xml path specification needed to describe
	 *                          position of the new or the requested node. Ex:
	 *                          mainfeature/pub/current
	 *@return                   new or existing create node - certified 'first one
	 */
	public Node createNode(String xpath) throws DOMException
	{
		NodeList resultNodes = null;
		Node newNode = null;

		// split path into segments - preserving unterlying implementation
		Vector v = splitPath(xpath);

		// retrieve the first unit from main document
		if (v.size() > 0)
		{
			Element tnode = getRootElement((String) v.get(0),true);
			// A root with another name leaves the result null. Otherwise the missing path is built
			// and the first match returned.
			if (tnode != null && tnode.getTagName().equals(v.get(0)))
			{
				LNodeList onenode = new LNodeList(tnode);
				v.remove(0);
				resultNodes = getRelativeNodes(onenode, v, true);
			}
		}
		if (resultNodes != null && resultNodes.getLength() > 0)
		{
			newNode = resultNodes.item(0);
		}

		return newNode;
	}


	/**
	 *  Gets a single node from config file tree by xpath.
	 *
	 *@param  xpath             a xpath specification of capsuled fields
	 *@return                   referenced node
	 *@exception  DOMException
	 */
	public Node getNode(String xpath) throws DOMException
	{
		NodeList nl = getNodes(xpath);
		// Null and empty results both give null. More than one match throws, and since names match
		// at any depth, a path becomes ambiguous once nested elements share a name.
		if (nl == null || nl.getLength() == 0)
		{
			return null;
		}
		else if (nl.getLength() == 1)
		{
			return nl.item(0);
		}
		else
		{
			DOMException e = new DOMException(DOMException.SYNTAX_ERR, "Abiguous call leads to multiple nodes: " + xpath);
			throw e;
		}
	}


	/**
	 *  Gets generic nodes by path.
	 *
	 *@param  xpath             path. May contain slashes and basic indexes like
	 *                          xxx[n]
	 *@return                   node list
	 *@exception  DOMException
	 */
	public NodeList getNodes(String xpath) throws DOMException
	{
		NodeList resultNodes = null;
		Vector v;

		// A bare slash returns the document node itself, whose value reads as null.
		if (xpath.equals("/") || xpath.equals("//"))
		{
			LNodeList nodes = new LNodeList();
			nodes.add(_document);
			return nodes;
		}

		// split path into segments - preserving unterlying implementation
		v = splitPath(xpath);

		// retrieve the first unit from main document
		if (v.size() > 0)
		{
			Element tnode = getRootElement((String) v.get(0),false);	// only locate
			if (tnode != null && tnode.getTagName().equals(v.get(0)))
			{
				LNodeList onenode = new LNodeList(tnode);
				v.remove(0);
				resultNodes = getRelativeNodes(onenode, v, false);
			}
		}

		return resultNodes;
	}


	/**
	 *  Gets the Nodes attribute of the LConfig object
	 *
	 *@param  nl                A node list to start from
	 *@param  xpath             A relative path
	 *@return                   The Nodes value
	 */
	public NodeList getNodes(NodeList nl, String xpath) throws DOMException
	{
		// Unlike the absolute form, the first segment is matched below the given nodes, not
		// against the root name.
		Vector v = splitPath(xpath);
		return getRelativeNodes(nl, v, false);
	}


	/**
	 *  Gets a single value out of the tree. Value of an element is the
	 *  nodevalue of its singe child textnode. This will work only for the first
	 *  matching node. Values are only from type string!
	 *
	 *@param  path              path/xpath identifying the node and as such the
	 *                          needed value
	 *@return                   value of the node or null if no node exists
	 *@exception  DOMException
	 */
	public String getValue(String path) throws DOMException
	{
		Node t;
		String value = null;
		t = getNode(path);
		if (t != null)
		{
			value = getValue(t);
		}
		return value;
	}


	/**
	 * Gets the Value of a single DOM Node
	 *
	 *@param  node              node to get value from
	 *@return                   value of node or null if no value can be retrieved
	 */
	public String getValue(Node node) throws DOMException
	{
		String value = null;
		if (node != null)
		{
			// Only elements and attributes carry values; the document and all other node types
			// give null.
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:

					value = getNodeText((Element) node);
					break;

				case Node.ATTRIBUTE_NODE:

					value = node.getNodeValue();
					break;

				case Node.DOCUMENT_NODE:
					break;
				default:
				break;
			}
		}

		return value;
	}


	/**
	 *  Gets the node's value converted to integer.
	 *
	 *@param  node              node to extract value from
	 *@return                   int value from field or the parsed node value. If no
	 *          value can be established a 0 will be returned.
	 *@exception  DOMException
	 */
	public int getIntValue(Node node) throws DOMException
	{
		String str = getValue(node);
		int val = 0;
		// Only a missing node or text gives 0. Text that is not a plain decimal int, including the
		// empty string setValue stores for null, throws NumberFormatException.
		if (str != null)
		{
			Integer anInt = Integer.valueOf(str);
			val = anInt.intValue();
		}
		return val;
	}


	/**
	 *  Gets the node's value converted to Integer
	 *
	 *@param  xpath             xpath to extract value from
	 *@return                   value from field or the parsed node value
	 *@exception  DOMException  Description of Exception
	 */
	public int getIntValue(String xpath) throws DOMException
	{
		return getIntValue(getNode(xpath));
	}


	/**
	 *  Gets the BoolValue attribute of the LConfig object
	 *
	 *@param  node              node from which the value needs to be read from
	 *@return                   value from field or the parsed node value
	 *@exception  DOMException
	 */
	public boolean getBoolValue(Node node) throws DOMException
	{
		String str = getValue(node);
		boolean val = false;
		// Any text other than "true", in any letter case, reads as false.
		if (str != null)
		{
			Boolean aBool = Boolean.valueOf(str);
			val = aBool.booleanValue();
		}
		return val;
	}


	/**
	 *  Gets Boolean attribute value of the LConfig object
	 *
	 *@param  xpath             xpath whose value needs to be read from
	 *@return                   value from field or the parsed node value
	 *@exception  DOMException
	 */
	public boolean getBoolValue(String xpath) throws DOMException
	{
		return getBoolValue(getNode(xpath));
	}


	/**
	 *  Gets the DoubleValue attribute of the LConfig object
	 *
	 *@param  node              node whose value needs to be read from
	 *@return                   value from field or the parsed node value
	 *@exception  DOMException
	 */
	public double getDoubleValue(Node node) throws DOMException
	{
		String str = getValue(node);
		double val = 0;
		// A missing node or text gives 0; unparsable text throws NumberFormatException.
		if (str != null)
		{
			Double aDouble = Double.valueOf(str);
			val = aDouble.doubleValue();
		}
		return val;
	}


	/**
	 *  Gets the DoubleValue attribute of the LConfig object
	 *
	 *@param  xpath             xpath whose value needs to be read from
	 *@return                   value from field or the parsed node value
	 *@exception  DOMException
	 */
	public double getDoubleValue(String xpath) throws DOMException
	{
		return getDoubleValue(getNode(xpath));
	}


	/**
	 *  Sets a value to the addressed node. The value is stored as the one
	 *  surrounding textnode.
	 *
	 *@param  node              to be set
	 *@param  value             to be set
	 */
	public void setValue(Node node, String value) throws DOMException
	{
		if (node != null)
		{
			// Null is stored as an empty string. Document nodes and other node types are ignored.
			if (value == null)
			{
				value = "";
			}
			switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:

					setNodeText((Element) node, value);
					break;

				case Node.DOCUMENT_NODE:
					break;
				case Node.ATTRIBUTE_NODE:
					((Attr) node).setValue(value);
					break;
				default:
				break;
			}
		}
	}


	/**
	 *  Sets same value to all nodes.
	 *
	 *@param  nodes             to be set
	 *@param  value             to be set
	 */
	public void setValue(NodeList nodes, String value) throws DOMException
	{
		if (nodes != null)
		{
			for (int inx = 0; inx < nodes.getLength(); inx++)
			{
				setValue(nodes.item(inx), value);
			}
		}
	}


	/**
	 *  Sets a value to the addressed node. The value is stored as the one
	 *  surrounding textfragment. The node will be auto created to reflect all
	 *  hierarchical needs. A corresponding list of created node will be
	 *  returned, if needed.
	 *
	 *@param  xpath             node identifier (xpath)
	 *@param  value             new value to be set
	 */
	public NodeList setValue(String xpath, String value) throws DOMException
	{
		NodeList nl = null;
		Element elenode;
		// split path into segments - preserving unterlying implementation
		Vector v = splitPath(xpath);

		// retrieve the first unit from main document
		if (v.size() > 0)
		{
			// Create mode builds every missing element and attribute along the path. The value
			// then goes to all matches, which can be many when names repeat at any depth.
			elenode = getRootElement((String) v.get(0),true);
			if (elenode != null)
			{
				v.remove(0);
				nl = getRelativeNodes(new LNodeList(elenode), v, true);
				setValue(nl, value);
			}
		}

		return nl;
	}


	/**
	 *  Sets the integer value of a node.
	 *
	 *@param  node              node to set
	 *@param  value             value to set
	 */
	public void setIntValue(Node node, int value) throws DOMException
	{
		String str = "" + value;
		setValue(node, str);
	}


	/**
	 *  Convenience method.
	 *
	 *@param  path              path to the node to set
	 *@param  value             integer value to set
	 */
	public void setIntValue(String path, int value) throws DOMException
	{
		String str = "" + value;
		setValue(path, str);
	}


	/**
	 *  Sets the boolean value of a node.
	 *
	 *@param  node              node to set
	 *@param  value             value to set
	 */
	public void setBoolValue(Node node, boolean value) throws DOMException
	{
		String str = "" + value;
		setValue(node, str);
	}


	/**
	 *  Sets the boolean value of a node.
	 *
	 *@param  path              path of node to set
	 *@param  value             value to set
	 */
	public void setBoolValue(String path, boolean value) throws DOMException
	{
		String str = "" + value;
		setValue(path, str);
	}


	/**
	 *  Sets the double value of a node.
	 *
	 *@param  node              node to set
	 *@param  value             value to set
	 */
	public void setDoubleValue(Node node, double value) throws DOMException
	{
		String str = "" + value;
		setValue(node, str);
	}


	/**
	 *  Sets the double value of a node.
	 *
	 *@param  path              path of node to set
	 *@param  value             value to set
	 */
	public void setDoubleValue(String path, double value) throws DOMException
	{
		String str = "" + value;
		setValue(path, str);
	}


	/**
	 *  Debugging method to write the tree to a stream/writer.
	 *
	 *@param  node              tree top node to start with
	 *@param  out               writer to print tree to
	 */
	public void debugTree(Node node, PrintWriter out)
	{
		NodeList nl;

		// A null start prints the whole document. Nothing is printed when no document exists, and
		// every recursion level flushes again.
		if (node == null)
		{
			node = _document;
		}
		if (node == null)
		{
			return;
		}

		out.println("Type = " + node.getNodeType() + "[" + node.getNodeValue() + "]");

		nl = node.getChildNodes();
		for (int inx = 0; inx < nl.getLength(); inx++)
		{
			debugTree(nl.item(inx), out);
		}
		out.flush();
	}


	protected Node doLoad(Reader reader)	throws SAXException, ParserConfigurationException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE declaration makes parsing fail with an exception.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		InputSource inputSource = new InputSource(reader);
		Document document = null;	// resulting document
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(inputSource);
		// The current tree is replaced only after parsing succeeded; a parse failure keeps the old
		// tree.
		_document = document;
		return document;
	}

	protected void doSave(Writer writer) throws TransformerException, IOException
	{
		// Without a tree nothing is written and the writer is not flushed.
		if (_document != null)
		{
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// The empty allow lists permit no protocol for fetching external DTDs or stylesheets.
			tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		    tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(_document);

			StreamResult result = new StreamResult(writer);
			transformer.transform(source, result);
			// The flush pushes out buffered output, which saveAs relies on when it closes only the
			// underlying FileWriter.
			writer.flush();
		}
	}
	
	/**
	 *  Loads config tree from a disk file named in filename (full path).
	 *
	 *@param  filename          full path of the file to load
	 *@exception  Exception     if reading or parsing the file fails
	 */
	public void loadFrom(String filename) throws Exception
	{
		// The parser receives characters, so the encoding in the XML declaration is not used; the
		// platform default charset decodes the file.
		FileReader fileread = new FileReader(filename);
		doLoad(new BufferedReader(fileread));
		fileread.close();
	}


	/**
	 *  Saves current config tree to disk filename (full path).
	 *
	 *@param  filename          filename (full path) to save to.
	 *@exception  Exception     if an error in output operation occurs
	 */
	public void saveAs(String filename) throws Exception
	{
		FileWriter filewrite = new FileWriter(filename);
		doSave(new BufferedWriter(filewrite));
		filewrite.close();
	}

	/**
	 *  Saves current config tree to the given writer.
	 *
	 *@param  wr                writer to save to.
	 *@exception  Exception     if an error in output operation occurs
	 */
	public void save(Writer wr) throws Exception
	{
		doSave(wr);
	}

	public abstract void save() throws Exception;	// implemented by subclasses

	public abstract void load() throws Exception;	// implemented by subclasses


	/**
	 *  Splits an xpath string into its segments.
	 *
	 *@param  path              path to split
	 *@return                   segment vector. Vector ontains String objects.
	 *@exception  DOMException
	 */
	private Vector splitPath(String path) throws DOMException
	{
		// A slash ends a segment only outside brackets, so a slash inside a condition stays in its
		// segment. Empty segments from leading, trailing or doubled slashes are dropped. Example:
		// "/a//b[c='x/y']/@id" gives "a", "b[c='x/y']" and "@id".
		Vector v = new Vector<>();
		StringBuilder part = new StringBuilder();
		int conditionLevel = 0;
		boolean complete = false;	// signals end of current segment
		boolean syntaxerror = false;
		for (int inx = 0; inx < path.length(); inx++)
		{
			char ch = path.charAt(inx);

			if (conditionLevel == 0)
			{
				switch (ch)
				{
					case '/':
						complete = true;
						break;

					case '[':
						conditionLevel++;
						break;
					case ']':
						syntaxerror = true;
						break;
					default:
					break;
				}
			}
			else
			{
				switch (ch)
				{
					case '[':
						conditionLevel++;
						break;
					case ']':
						conditionLevel--;
						break;
					default:
					break;

				}
			}

			// append actual character
			if (!complete)
			{
				part.append(ch);
			}

			// last character just makes a complete segment
			if (inx == path.length() - 1)
			{
				complete = true;
			}

			// -- end of bracket recognized --> recognize the new direction
			if (complete)
			{
				complete = false;
				if (part.length() > 0)
				{
					v.add(part.toString());
					part = new StringBuilder();
				}
			}

		}

		// A closing bracket outside any condition, or a condition left open, rejects the whole
		// path. Nested brackets are only counted here; splitSegment judges their content.
		if (syntaxerror || conditionLevel > 0)
		{
			DOMException e = new DOMException(DOMException.SYNTAX_ERR, "Illegal syntax in XPath \"" + path + "\". Check bracket nesting.");
			throw e;
		}
		return v;
	}


	/**
	 *  Splits the string to a xpath segment. The string must consist of legal
	 *  xpath syntax.
	 *
	 *@param  subpath           segment string
	 *@return                   the fully decoded segment
	 *@exception  DOMException  thrown, if parsing detected a illegal string
	 */
	private XPathSegment splitSegment(String subpath) throws DOMException
	{
		String[] parts;
		Integer idxStr;
		XPathSegment seg = new XPathSegment();

		// Patterns are tried in this order, and a segment matching none throws. Names allow only
		// letters, digits and underscore.
		if (subpath.matches("^[a-zA-Z0-9_]+$"))
		{
			seg.mode = XPathSegment.SIMPLE;
			seg.name = subpath;
		}
		else if (subpath.matches("^\\.\\.$"))
		{
			seg.mode = XPathSegment.BACK;
		}
		else if (subpath.matches("^@[a-zA-Z0-9_]+$"))
		{
			seg.mode = XPathSegment.ATTRIBUTE;
			seg.name = subpath.replace("@", "");
		}
		else if (subpath.matches("^[a-zA-Z0-9_]+\\[[0-9]+\\]$"))
		{
			// Example: "item[2]" gives name "item" and index 2. A digit run beyond the int range
			// throws NumberFormatException instead of DOMException.
			parts = subpath.split("\\[");
			seg.mode = XPathSegment.COND_ARRAY;
			seg.name = parts[0];
			idxStr = Integer.valueOf(parts[1].replace("]", ""));
			seg.index = idxStr.intValue();
		}
		else if (subpath.matches("^[a-zA-Z0-9_]+\\[@[a-zA-Z0-9_]+='.+'\\]$"))
		{
			// Example: "item[@id='a']" gives name "item", attribute "id" and value "a". Every
			// quote and bracket is removed from the value, and text after a second '=' is dropped
			// by the split.
			parts = subpath.split("\\[");
			seg.mode = XPathSegment.COND_ATTRIB;
			seg.name = parts[0];
			parts = parts[1].split("=");
			seg.attribute = parts[0].substring(1);
			seg.value = parts[1].replace("]", "");
			seg.value = seg.value.replace("'", "");
		}
		else if (subpath.matches("^[a-zA-Z0-9_]+\\[[a-zA-Z0-9_]+='.+'\\]$"))
		{
			// Same decoding as above, with a subnode name in place of the attribute, e.g.
			// "item[key='a']".
			parts = subpath.split("\\[");
			seg.mode = XPathSegment.COND_SUBNODE;
			seg.name = parts[0];
			parts = parts[1].split("=");
			seg.subnode = parts[0];
			seg.value = parts[1].replace("]", "");
			seg.value = seg.value.replace("'", "");
		}
		else if (subpath.equals(".."))
		{
			seg.mode = XPathSegment.BACK;
		}
		else
		{
			DOMException e = new DOMException(DOMException.SYNTAX_ERR, "Illegal XPath portion: \"" + subpath + "\"");
			throw e;
		}
		return seg;
	}


	/**
	 *  Recursively searches for related nodes in relation to an xpath segment
	 *  vector.
	 *
	 *@param  refs              reference node to be used as base of search
	 *@param  paths             vector of segments below refs to use (relativ
	 *                          search)
	 *@param  create            if true, non existing nodes will be recreated
	 *@return                   list of found nodes (from beginning of search ref
	 *                          object)
	 *@exception  DOMException
	 */
	private NodeList getRelativeNodes(NodeList refs, Vector paths, boolean create) throws DOMException
	{
		XPathSegment seg;
		String xpath;
		Vector tempvec;
		NodeList nl = null;

		// Segments are taken from the front of the passed vector, so the caller's vector ends up
		// empty. The whole result of one step feeds the next: "a/b" first collects every a, then
		// every b below any of them.
		if (paths.size() > 1)
		{
			xpath = (String) paths.get(0);
			tempvec = new Vector<>(1);
			tempvec.add(xpath);
			nl = getRelativeNodes(refs, tempvec, create);
			paths.remove(0);
			return getRelativeNodes(nl, paths, create);
		}

		if (paths.size() == 1)
		{
			seg = splitSegment((String) paths.get(0));
			switch (seg.mode)
			{
				case XPathSegment.SIMPLE:

					return getNodesByName(refs, seg.name, create);

				case XPathSegment.ATTRIBUTE:

					return getAttributeNodes(refs, seg.name, create);

				case XPathSegment.COND_ARRAY:

					return getNodesByIndex(refs, seg.name, seg.index, create);

				case XPathSegment.COND_ATTRIB:

					return getNodesByAttribute(refs, seg.name, seg.attribute, seg.value, create);

				case XPathSegment.COND_SUBNODE:

					return getNodesBySubnode(refs, seg.name, seg.subnode, seg.value, create);

				case XPathSegment.BACK:

					return getParentNodes(refs);
				default:
				break;
			}
		}

		// An empty segment vector yields null, not an empty list. A path naming only the root,
		// such as "config", therefore gives null from getNodes, createNode and setValue, although
		// createNode and setValue still create that root.
		return null;
	}


	/**
	 *  Retrieves the root element of the current tree. If no document exists
	 *  yet, an empty one is created first.
	 *
	 *@param  path              name of the requested root node
	 *@param  create            if true, non existing elements will be recreated
	 *@return                   retrieved Element object or null if the root
	 *                          element has a different name
	 *@exception  DOMException  thrown, if the document cannot be created or the
	 *                          root element name is illegal.
	 */
	private Element getRootElement(String path, boolean create) throws DOMException
	{
		NodeList nl;
		Element tnode = null;

		// if first access to tree
		if (_document == null)
		{
			try
			{
				createDocument();
			}
			catch (Exception e)
			{
				// The cause is only logged; the caller receives a DOMException.
				Logger.APPLICATION.error(e.getMessage());
				DOMException de = new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Document node creation failed.");
				throw de;
			}
		}

		// Root names allow only letters and digits. An underscore, accepted in later segments, is
		// rejected here with a DOMException.
		if (path != null && path.matches("^[a-zA-Z0-9]+$"))
		{
			// try to retrieve an existing root node
			nl = _document.getChildNodes();
			if (nl != null && nl.getLength() > 0)
			{
				// A DOM document holds at most one root element, so the first element child is the
				// root.
				for (int inx = 0; inx < nl.getLength(); inx++)
				{
					if (nl.item(inx).getNodeType() == Node.ELEMENT_NODE)
					{
						tnode = (Element) nl.item(inx);
						break;
					}
				}
			}
			if (tnode == null && create)
			{
				synchronized (_document)
				{
					tnode = _document.createElement(path);
					_document.appendChild(tnode);
				}
			}
			// A root with a different name yields null even in create mode, since a second root
			// cannot be added.
			if (tnode != null)
			{
				if(!tnode.getTagName().equals(path))
					tnode=null; //	found root node differs from requested -> nullify.
			}

			return tnode;
		}
		else
		{
			DOMException e = new DOMException(DOMException.SYNTAX_ERR, "Illegal root element syntax: \"" + path + "\"");
			throw e;
		}

	}


    /**
     * Creates a new document object to be used for access functions.
     */
    private void createDocument() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        _document = builder.newDocument();

    }

	/**
	 *  Retrieves all parent elements of a given node list.
	 *
	 *@param  nodes             node list to search parents from
	 *@return                   list ofparent elements (not doubled)
	 */
	private NodeList getParentNodes(NodeList nodes) throws DOMException
	{
		LNodeList resultList = new LNodeList();

		for (int inx = 0; inx < nodes.getLength(); inx++)
		{
			// The root element's parent is the document node. Duplicates are dropped, so "a/b/.."
			// yields each a once, not once per b.
			resultList.addUnique(nodes.item(inx).getParentNode());	// will make not doubled
		}

		return resultList;
	}


	/**
	 *  Get an attribute from each of the node list objects. If there is no
	 *  attribute with that name, the object will be ignored. All objects must
	 *  be elements.
	 *
	 *@param  nodes             node list to be searched inside
	 *@param  attribute         name of attribute to get
	 *@param  create            if true, non existing nodes will be recreated
	 *@return                   list with the named attribute nodes
	 *@exception  DOMException
	 */
	private NodeList getAttributeNodes(NodeList nodes, String attribute, boolean create) throws DOMException
	{
		LNodeList resultList = new LNodeList();
		Attr attrNode;
		Element ele = null;

		for (int inx = 0; inx < nodes.getLength(); inx++)
		{
			// Every node in the list must be an Element. A list of attributes from a preceding
			// "@x" segment fails here with ClassCastException.
			ele = (Element) nodes.item(inx);
			attrNode = ele.getAttributeNode(attribute);
			// Create mode adds an empty attribute, which setValue then fills in.
			if (attrNode == null && create)
			{
				attrNode = ele.getOwnerDocument().createAttribute(attribute);
				ele.setAttributeNode(attrNode);
			}
			if (attrNode != null)
			{
				resultList.add(attrNode);
			}
		}
		return resultList;
	}


	/**
	 *  Gets a list of nodes, that have the name 'name'.
	 *
	 *@param  parents           parent nodes to be considered
	 *@param  name              name of nodes to extract
	 *@param  create            if true, non existing nodes will be recreated
	 *@return                   list of matching descendant nodes in the correct order
	 *                          (same order as in document!)
	 */
	private NodeList getNodesByName(NodeList parents, String name, boolean create) throws DOMException
	{
		LNodeList resultList = new LNodeList();
		Element ele;
		for (int tinx = 0; tinx < parents.getLength(); tinx++)
		{
			ele = (Element) parents.item(tinx);
			// getElementsByTagName matches descendants at any depth, not only children, in
			// document order. Nested parents can therefore contribute the same node more than
			// once.
			NodeList nl = ele.getElementsByTagName(name);

			// A node is created only when the parent has no descendant of that name at any depth;
			// a deeper existing one is used instead.
			if ((nl == null || nl.getLength() == 0) && create)
			{
				createElement(ele, name);
				nl = ele.getElementsByTagName(name);
			}
			for (int inx = 0; nl != null && inx < nl.getLength(); inx++)
			{
				resultList.add(nl.item(inx));
			}
		}

		return resultList;
	}


	/**
	 *  Gets a list of nodes with the name 'name' cut to a special index relative
	 *  to the parent nodes. The index array is built like a normal java arraay.
	 *
	 *@param  index             index to be used relative to the parents
	 *@param  parents           parent nodes to be searched from
	 *@param  name              name of the requested child nodes
	 *@param  create            if set, the indexed node will be created when it is
	 *                          exactly one past the existing ones.
	 *@return                   list of found/created child node(s) at the requested
	 *                          index position.
	 */
	private NodeList getNodesByIndex(NodeList parents, String name, int index, boolean create)
	{
		LNodeList resultList = new LNodeList();
		Element ele;
		for (int tinx = 0; tinx < parents.getLength(); tinx++)
		{
			ele = (Element) parents.item(tinx);
			NodeList nl = ele.getElementsByTagName(name);
			int length = 0;
			if (nl != null)
			{
				length = nl.getLength();
			}
			// Indexes count descendants in document order. Only the next free slot is created:
			// with two matches, index 2 appends a third as last child, which then sits at position
			// 2. Index 3 returns nothing for this parent.
			if (index == length && create)
			{
				// one more than avail. -> create on place
				createElement(ele, name);
				nl = ele.getElementsByTagName(name);
			}

			if (nl != null && index < nl.getLength())
			{
				// only if there is one!!
				resultList.add(nl.item(index));
			}
		}

		return resultList;
	}


	/**
	 *  Gets nodes, that have a specific attribute (value), furthermore the value
	 *  must match the condition.
	 *
	 *@param  parents           parent nodes to search for
	 *@param  name              name of the child node to search for
	 *@param  attrib            name of the attribute to use for condition
	 *@param  value             value of the attribute
	 *@param  create            if set, not matching nodes will be created.
	 *@return                   child nodes matching criteria in order.
	 */
	private NodeList getNodesByAttribute(NodeList parents, String name, String attrib, String value, boolean create)
	{
		NodeList nl;
		Element ele;
		Element domele;
		LNodeList resultList = new LNodeList();

		for (int tinx = 0; tinx < parents.getLength(); tinx++)
		{
			ele = (Element) parents.item(tinx);
			nl = getNodesByName(new LNodeList(ele), name, false);
			LNodeList tresults = new LNodeList();
			for (int inx = 0; inx < nl.getLength(); inx++)
			{
				domele = (Element) nl.item(inx);
				// In create mode every candidate lacking the attribute gets it with the requested
				// value and so matches. A candidate already holding a different value is left
				// unchanged.
				if (!domele.hasAttribute(attrib) && create)
				{
					domele.setAttribute(attrib, value);
				}
				if (domele.hasAttribute(attrib) && domele.getAttribute(attrib).equals(value))
				{
					tresults.add(domele);
				}

			}

			// A new element is added only when no candidate below this parent matched.
			if (tresults.getLength() == 0 && create)
			{
				Element newele = createElement(ele, name);
				newele.setAttribute(attrib, value);
				tresults.add(newele);
			}
			resultList.append(tresults);
		}

		return resultList;
	}


	/**
	 *  Gets a list of nodes with name 'name' that have a subnode 'subnode' whose
	 *  text equals value 'value'.
	 *
	 *@param  parents           parent nodes to search from
	 *@param  name              name of node to find
	 *@param  subnode           name of the child node to test value from
	 *@param  value             conditional value of the child node
	 *@param  create            if set, non matching nodes will be created
	 *@return                   list of corresponding child nodes in order
	 */
	private NodeList getNodesBySubnode(NodeList parents, String name, String subnode, String value, boolean create)
	{
		NodeList nl;
		NodeList sublist;
		Element ele;
		Element domele;
		Element sub;
		String text;
		LNodeList resultList = new LNodeList();

		for (int tinx = 0; tinx < parents.getLength(); tinx++)
		{
			ele = (Element) parents.item(tinx);
			nl = getNodesByName(new LNodeList(ele), name, false);
			LNodeList tresults = new LNodeList();
			for (int inx = 0; inx < nl.getLength(); inx++)
			{
				domele = (Element) nl.item(inx);
				LNodeList tlist = new LNodeList(domele);
				sublist = getNodesByName(tlist, subnode, false);
				for (int jnx = 0; jnx < sublist.getLength(); jnx++)
				{
					sub = (Element) sublist.item(jnx);
					text = getNodeText(sub);
					// An element is added once per matching subnode, so two matching subnodes list
					// it twice. Subnodes are searched at any depth below it.
					if (text != null && text.equals(value))
					{
						tresults.add(domele);
					}
				}

			}

			if (tresults.getLength() == 0 && create)
			{
				Element newele = createElement(ele, name);
				Element subele = createElement(newele, subnode);
				setNodeText(subele, value);
				tresults.add(newele);
			}
			resultList.append(tresults);
		}

		return resultList;
	}


	/**
	 *  Utility method to create and place a new element in the correct place in
	 *  hierarchy related to the parent nodes. This also will write xml beautification
	 *  linefeeds at the right pleaces in the output. This method will return the new
	 *  element to be placed anywhere, but it CANNÖT be freely moved within the document,
	 *  due to formatting leaves everywhere.
	 *
	 *@param  parent            parent node to gets the new element attached
	 *@param  tagname           tag name (for new node) that describes the created
	 *                          node
	 *@return                   the newly created empty element-method will never
	 *                          return null
	 */
	private Element createElement(Element parent, String tagname)
	{
        org.w3c.dom.Text textnode = null;
		Element newele = null;

		// check if parent already holds siblings
		boolean hasSiblings = false;
		NodeList nl = parent.getChildNodes();
		for (int inx = 0; inx < nl.getLength(); inx++)
		{
			if (nl.item(inx).getNodeType() == Node.ELEMENT_NODE)
			{
				hasSiblings = true;
			}
		}

		// Indentation is a newline plus one tab per element level of the parent. A parent directly
		// under the document is level 1 and gets "\n\t".
		StringBuilder format = new StringBuilder("\n");
		int level = getLevel(parent);
		for (int inx = 0; inx < level; inx++)
		{
			format.append('\t');
		}

		// The leading indentation text is added only before the first element child. Later
		// children reuse the text that trails the previous element.
		if (!hasSiblings)
		{
			textnode = parent.getOwnerDocument().createTextNode(format.toString());
			parent.appendChild(textnode);
		}

		textnode = parent.getOwnerDocument().createTextNode(format.toString());
		// The text node appended after the new element supplies the line break before the next
		// sibling or the parent's closing tag.
		newele = parent.getOwnerDocument().createElement(tagname);
		parent.appendChild(newele);
		parent.appendChild(textnode);

		return newele;
	}


	/**
	 *  Utility method to retrieve the level of node related to the root level (i.e.,
	 *  level 0).
	 *
	 *@param  node              node to retrieve level for
	 *@return                   level of node or 0 if the node itself is not an
	 *                          element node
	 */
	private int getLevel(Node node)
	{
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
		{
			// Counts the node itself and its element ancestors. The document node ends the
			// recursion, so the root element is level 1.
			return 1 + getLevel(node.getParentNode());
		}
		else
		{
			return 0;
		}
	}


	/**
	 *  Extracts the contained text of a node. This is the node value of its
	 *  first textnode child.
	 *
	 *@param  node              node to extract the text from
	 *@return                   the text contained in node or null when there was
	 *                          none (or the node did not exist)
	 */
	private String getNodeText(Element node)
	{
		// The first text child of any kind counts. For an element that received children through
		// createElement, this is the indentation whitespace, not a value.
		String text = null;
		if (node != null)
		{
			NodeList nl = node.getChildNodes();
			for (int inx = 0; inx < nl.getLength(); inx++)
			{
				if (nl.item(inx).getNodeType() == Node.TEXT_NODE)
				{
					text = nl.item(inx).getNodeValue();

					return text;
				}
			}
		}

		return text;
	}


	/**
	 *  Sets the text in a node to a specific value.
	 *
	 *@param  node              node to set text in
	 *@param  text              the new value of the node
	 */
	private void setNodeText(Element node, String text)
	{
		if (node != null)
		{
			NodeList nl = node.getChildNodes();

			boolean exists = false;
			// Only the first text child is replaced; later text children stay. With
			// createElement's indentation present, that first one is the whitespace before the
			// first child.
			for (int inx = 0; inx < nl.getLength(); inx++)
			{
				if (nl.item(inx).getNodeType() == Node.TEXT_NODE)
				{
					nl.item(inx).setNodeValue(text);
					exists = true;
					break;
				}
			}

			if (!exists)
			{
				Text textnode = null;
				textnode = node.getOwnerDocument().createTextNode(text);
				node.appendChild(textnode);
			}
		}
	}

}
