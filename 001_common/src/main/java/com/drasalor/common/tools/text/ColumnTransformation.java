/*
 * Maps rows of text columns onto a new column layout described by an XML file. load parses the
 * file into TargetColumn objects, each listing the 1-based source columns whose values, optionally
 * cut to a character range, are joined into one output column. transform then applies those
 * targets to a row, and store writes them back as XML in the form load reads. addTarget keeps the
 * name and index lookups in step with the targets, while the sorted source index list is rebuilt
 * only by load.
 */
package com.drasalor.common.tools.text;

import com.drasalor.common.tools.types.IntArray;
import com.drasalor.common.tools.xml.DtdResolver;
import com.drasalor.common.tools.xml.XmlTools;
import com.drasalor.common.tools.xml.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ColumnTransformation {

  /**
   * Targets in insertion order; transform fills its output in this order, so a later target with
   * the same index overwrites an earlier one.
   */
  private final List<TargetColumn> targets;
  /**
   * Sorted distinct source indexes, filled only by load, so targets added directly through
   * addTarget are not reflected here.
   */
  private final List<Integer> sourceIndexes = new ArrayList<Integer>();
  private final Map<String, Integer> sourceIndexLookUp;
  /**
   * Maps a source index to the target indexes it feeds; multi-source columns are left out.
   */
  private final Map<Integer, IntArray> sourceTargetLookUp;

  public ColumnTransformation() {
    targets = new ArrayList<TargetColumn>();
    sourceIndexLookUp = new HashMap<String, Integer>();
    sourceTargetLookUp = new HashMap<Integer, IntArray>();
  }

  public String getColumnSeparator() {
    // The Java literal is a single backslash, placed before a multi-source part whenever it is not
    // the first part of its target.
    return "\\";
  }

  public String getKeySeparator() {
    return "=";
  }

  /**
   * Records lookups only for plain SourceColumns; a name already mapped is overwritten by the
   * latest target that uses it.
   */
  public void addTarget(TargetColumn target) {
    targets.add(target);
    for(SourceColumn source : target.sources) {
      if(!(source instanceof MultiSourceColumn)) {
        sourceIndexLookUp.put(source.getName(), source.getSourceIndex());
        IntArray targetIndexes = sourceTargetLookUp.get(source.getSourceIndex());
        if(targetIndexes == null) {
          targetIndexes = new IntArray();
          sourceTargetLookUp.put(source.getSourceIndex(), targetIndexes);
        }
        targetIndexes.addUni(target.getTargetIndex());
      }
    }
  }

  public List<Integer> getSourceIndexes() {
    return sourceIndexes;
  }

  public int getMaxSourceIndex() {
    // Relies on load having sorted the list, so the last entry is the largest; returns 0 when no
    // source index is known.
    return sourceIndexes.isEmpty() ? 0 : sourceIndexes.get(sourceIndexes.size() - 1);
  }

  /**
   * Linear scan returning the first target with that index, or null when none matches.
   */
  public TargetColumn get(int targetIndex) {
    TargetColumn result = null;
    for(TargetColumn target : targets) {
      if(target.getTargetIndex() == targetIndex) {
        result = target;
        break;
      }
    }
    return result;
  }

  public int getSourceIndex(String name) {
    Integer index = sourceIndexLookUp.get(name);
    // -1 marks a name that no plain source or loaded declaration maps.
    return index != null ? index : -1;
  }

  public int[] getTargetIndexes(int sourceIndex) {
    IntArray targetIndexes = sourceTargetLookUp.get(sourceIndex);
    return targetIndexes != null ? targetIndexes.toArray() : new int[0];
  }

  /**
   * Builds one string per target and stores it at position targetIndex-1; gaps between target
   * indexes stay empty strings, so the result is as long as the largest target index.
   */
  public List<String> transform(List<String> columns) {
    List<String> result = new ArrayList<String>();
    StringBuilder buf = new StringBuilder();
    for(TargetColumn target : targets) {
      buf.setLength(0);
      int n = target.numSources();
      for(int i = 0; i < n; i++) {
        String strSeparator;
        String value = "";
        SourceColumn source = target.getSource(i);
        // A multi-source part is its key and the key separator, followed by every listed column
        // that exists, with nothing between the column values.
        if(source instanceof MultiSourceColumn) {
          strSeparator = getColumnSeparator();
          MultiSourceColumn oMultiSourceColumn = (MultiSourceColumn) source;
          if (null != oMultiSourceColumn.getKey()) {
            value += oMultiSourceColumn.getKey() + oMultiSourceColumn.getKeySeparator();
          }
          for (Integer srcIdx: oMultiSourceColumn.getSourceIndexes()) {
            // Source indexes are 1-based, so index k exists when the row has at least k columns.
            if (columns.size() >= srcIdx) {
              value += columns.get(srcIdx-1);
            }
          }
        } else {          
          strSeparator = target.getSeparator();
          // Do not fail when transforming lines with lower column count than transformation.
          if (columns.size() >= source.getSourceIndex()) {
            value = columns.get(source.getSourceIndex()-1);
          }
        }
        // Start is clamped into the value: for "abc" a start of 5 becomes 2, and for an empty
        // value it becomes -1 and then 0.
        int start = source.getStart();
        if(start >= value.length()) {
          start = value.length()-1;
        }
        if(start < 0) {
          start = 0;
        }
        // End is inclusive in the definition: for "abcdef" with start 1 and end 3 the exclusive
        // end becomes 4 and "bcd" is appended; a negative end, or one past the length such as the
        // Integer.MAX_VALUE default, takes the rest of the value.
        int end = source.getEnd();
        if(end >= 0 && end <= value.length()) {
          if(end < value.length()) {
            ++end; // exclusive end offset
          }
        } else {
          end = value.length();
        }
        // The separator goes before each part except the first and is taken from the current part,
        // so a null target separator joins plain parts directly.
        if(i > 0) {
          if(strSeparator != null) {
            buf.append(strSeparator);
          }
        }
        buf.append(value, start, end);
      }
      // Pads with empty strings so set can address targetIndex-1 even when targets come out of
      // order, for example index 3 before index 1.
      while(target.getTargetIndex() > result.size()) {
        result.add("");
      }
      result.set(target.getTargetIndex() - 1, buf.toString());
    }
    return result;
  }

  /**
   * Returns false for parse or number errors but rethrows IOException. Parsing completes before
   * any target is added, so a failed parse adds no targets, though sourceIndexes has already been
   * cleared. Existing targets are kept, so loading twice appends.
   */
  public boolean load(InputStream inputStream) throws IOException {
    boolean added = true;
    try {
      sourceIndexes.clear();
      Set<Integer> sourceIndexSet = new HashSet<Integer>();
      Map<String, Integer> sourceIndexByName = new HashMap<String, Integer>();
      for(TargetColumn target : getTargets(inputStream, sourceIndexSet, sourceIndexByName)) {
        addTarget(target);
      }
      // The set holds both declared source columns and every referenced index; names from the
      // declaration list then override those recorded by addTarget.
      sourceIndexes.addAll(sourceIndexSet);
      sourceIndexLookUp.putAll(sourceIndexByName);
      Collections.sort(sourceIndexes);
    } catch (IOException e) {
      throw e;
    } catch(Exception e) {
      added = false;
    }
    return added;
  }

  /**
   * Reads the declared SourceColumns first so references can resolve a name by index; a reference
   * to an undeclared index gets a null name.
   */
  private List<TargetColumn> getTargets(InputStream inputStream, Set<Integer> sourceIndexList, Map<String, Integer> sourceIndexByName) throws IOException {
    TargetColumn target;
    List<TargetColumn> result = new ArrayList<TargetColumn>();

    final Document dom = XmlTools.parseUTF8(
      inputStream,
      new DtdResolver(ColumnTransformation.class.getPackage(), "ColumnTransformation.dtd")
      );
    final Element root = dom.getDocumentElement();
    
    Iterator<Node> sourceColumnIter = XmlTools.getNodeListIterator("SourceColumns/SourceColumn", root);
    Map<Integer, String> sourceRef = new HashMap<Integer, String>();
    while (sourceColumnIter.hasNext()) {
      Element sourceColumn = (Element) sourceColumnIter.next();
      int idx = Integer.parseInt(sourceColumn.getAttribute("index"));
      sourceRef.put(idx, sourceColumn.getAttribute("name"));
      if (null != sourceIndexList) {
        sourceIndexList.add(idx);
      }
      sourceIndexByName.put(sourceColumn.getAttribute("name"), idx );
    }
  
    Iterator<Node> targetColumnIter = XmlTools.getNodeListIterator("TargetColumns/TargetColumn", root);
    while (targetColumnIter.hasNext()) {
      Element targetColumn = (Element) targetColumnIter.next();
      String separator = null;
      // hasAttribute keeps an absent separator as null, distinct from an empty one; transform
      // appends nothing between parts for null.
      if (targetColumn.hasAttribute("separator")) {
        separator = targetColumn.getAttribute("separator");
      }
      target = new TargetColumn(Integer.parseInt(targetColumn.getAttribute("index")), separator);
      sourceColumnIter = XmlTools.getNodeListIterator("SourceColumnReference", targetColumn);
      Map<String, MultiSourceColumn> oMapMultiColumns = new HashMap<String, MultiSourceColumn>();
      while (sourceColumnIter.hasNext()) {
        Element sourceColumn = (Element) sourceColumnIter.next();
        // DOM getAttribute yields an empty string for a missing attribute, so empty means the
        // default: start 0 and end Integer.MAX_VALUE, which select the whole value.
        String start = sourceColumn.getAttribute("start");
        if(start == null || start.isEmpty()) {
        	start = "0";
        }
        String end = sourceColumn.getAttribute("end");
        if(end == null || end.isEmpty()) {
        	end = Integer.toString(Integer.MAX_VALUE);
        }
        int index = Integer.parseInt(sourceColumn.getAttribute("index"));
        String propertyName = sourceColumn.getAttribute("propertyname");
        // References sharing a property name within one target merge into one MultiSourceColumn,
        // placed where the first of them appears and named after that index's source column; later
        // indexes are appended in document order. Start and end are not passed on for these.
        if (null != propertyName && !propertyName.isEmpty()) {
          MultiSourceColumn multi = oMapMultiColumns.get(propertyName);
          if (multi == null) {
            multi = new MultiSourceColumn(sourceRef.get(index), propertyName, getKeySeparator());
            oMapMultiColumns.put(propertyName, multi);
            target.sources.add(multi);
          }
          oMapMultiColumns.get(propertyName).addIndex(index);
        } else {
          target.sources.add(
            new SourceColumn(
              sourceRef.get(Integer.valueOf(index)),
              index,
              Integer.parseInt(start),
              Integer.parseInt(end)
            )
          );
        }
        // Referenced indexes count as source indexes even if they were never declared.
        if (null != sourceIndexList) {
          sourceIndexList.add(index);
        }
      }
      result.add(target);
    }
    return result;
  }

  /**
   * The SourceColumns list is rebuilt from the targets' sources, so declared columns that no
   * target uses are not written.
   */
  public void store(OutputStream outputStream) throws IOException {
    XmlWriter xml = new XmlWriter(outputStream, "UTF-8");
    xml.addDtdHeading("ColumnTransformation", "ColumnTransformation.dtd");
    xml.setPrettyXml(true);
    xml.startElement("ColumnTransformation");
    
    Map<Integer, String> sources = new HashMap<Integer, String>();
    for (TargetColumn target : targets) {
      int n = target.numSources();
      for (int i = 0; i < n; i++) {
        SourceColumn source = target.getSource(i);
        // Keyed by index, so for a repeated index the last name seen wins; the sort below gives
        // ascending output.
        sources.put(source.getSourceIndex(), source.getName());
      }
    }
    List<Integer> indexes = new ArrayList<Integer>(sources.keySet());
    Collections.sort(indexes);
    xml.startElement("SourceColumns");
      for(Integer index : indexes) {
        xml.startElement("SourceColumn");
          xml.addAttribute("name", sources.get(index));
          xml.addAttribute("index", index.toString());
        xml.endElement("SourceColumn");
      }
    xml.endElement("SourceColumns");
   
    xml.startElement("TargetColumns");
    
    for(TargetColumn target : targets) {
      xml.startElement("TargetColumn");
        xml.addAttribute("index", Integer.toString(target.getTargetIndex()));
        if(target.getSeparator() != null) {
          xml.addAttribute("separator", target.getSeparator());
        }
        int n = target.numSources();
        for(int i = 0; i < n; i++) {
          SourceColumn source = target.getSource(i);
          String propertyName = null;
          List<Integer> sourceIndexList;
          // A plain source is written as one reference, a multi-source column as one reference per
          // index, each carrying the property name.
          if (source instanceof MultiSourceColumn) {
            MultiSourceColumn multi = (MultiSourceColumn) source;
            sourceIndexList = multi.getSourceIndexes();
            propertyName = multi.getKey();
          } else {
            sourceIndexList = Arrays.asList( new Integer[] { source.getSourceIndex() } );
          }
          for (Integer index: sourceIndexList) {
            xml.startElement("SourceColumnReference");
              xml.addAttribute("index", index.toString());
              // Start and end are written only when they differ from the defaults load applies, so
              // a store followed by a load gives the same values.
              if(source.getStart() > 0) {
                xml.addAttribute("start", Integer.toString(source.getStart()));
              }
              if (source.getEnd() < Integer.MAX_VALUE) {
                xml.addAttribute("end", Integer.toString(source.getEnd()));
              }
              if (null != propertyName) {
                xml.addAttribute("propertyname", propertyName);
              }
            xml.endElement("SourceColumnReference");
          }
        }
      xml.endElement("TargetColumn");
    }
    xml.endElement("TargetColumns");
    xml.endElement("ColumnTransformation");
    xml.flush();
  }

  /**
   * Only targets take part; the lookup maps and the source index list are ignored, and target
   * order matters.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((targets == null) ? 0 : targets.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ColumnTransformation other = (ColumnTransformation) obj;
    if (targets == null) {
      if (other.targets != null)
        return false;
    } else if (!targets.equals(other.targets))
      return false;
    return true;
  }



}
