/*
 * Defines one output column: its 1-based position, an optional separator, and the ordered source
 * columns joined to produce it. The sources list is mutable and package-visible so
 * ColumnTransformation can append to it while parsing.
 */
package com.drasalor.common.tools.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetColumn {

  private final int targetIndex;
  private final String separator;
  final List<SourceColumn> sources;

  public TargetColumn(int targetIndex, String separator, SourceColumn... sources) {
    // Indexes below 1 are rejected because transform writes to position targetIndex-1.
    if(targetIndex < 1) {
      throw new IllegalArgumentException("Index must not be zero.");
    }
    this.targetIndex = targetIndex;
    this.separator = separator;
    this.sources = new ArrayList<SourceColumn>(Arrays.asList(sources));
  }

  public int getTargetIndex() {
    return targetIndex;
  }

  public String getSeparator() {
    return separator;
  }

  public int numSources() {
    return sources.size();
  }

  public SourceColumn getSource(int i) {
    return sources.get(i);
  }

  /**
   * Equality and hashing use targetIndex and the sources in order; the separator is ignored.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((sources == null) ? 0 : sources.hashCode());
    result = prime * result + targetIndex;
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
    TargetColumn other = (TargetColumn) obj;
    if (sources == null) {
      if (other.sources != null)
        return false;
    } else if (!sources.equals(other.sources))
      return false;
    if (targetIndex != other.targetIndex)
      return false;
    return true;
  }

}
