/*
 * Immutable description of which characters of which source column feed a target column part,
 * compared by value. For example, name "zip", index 3, start 0 and end 4 takes the first five
 * characters of the third column. hashCode and equals read the index through getSourceIndex, not
 * the field, so that the MultiSourceColumn override takes part.
 */
package com.drasalor.common.tools.text;

/**
 * One part of a target column: the characters start..end (both inclusive, 0-based) of the source
 * column with the given 1-based index. An end of Integer.MAX_VALUE takes the rest of the value.
 */
public class SourceColumn {

  private final String name;
  private final int sourceIndex;
  private final int start;
  private final int end;

  public SourceColumn(String name, int sourceIndex, int start, int end) {
    this.name = name;
    this.sourceIndex = sourceIndex;
    this.start = start;
    this.end = end;
  }

  public String getName() {
    return name;
  }

  public int getSourceIndex() {
    return sourceIndex;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + getSourceIndex();
    result = prime * result + start;
    result = prime * result + end;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // getClass, rather than instanceof, keeps a SourceColumn unequal to a MultiSourceColumn with
    // the same fields, so equals stays symmetric.
    if (obj == null || getClass() != obj.getClass())
      return false;
    SourceColumn other = (SourceColumn) obj;
    return (name == null ? other.name == null : name.equals(other.name))
        && getSourceIndex() == other.getSourceIndex() && start == other.start && end == other.end;
  }

}
