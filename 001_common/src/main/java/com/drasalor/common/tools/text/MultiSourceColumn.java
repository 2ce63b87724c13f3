/*
 * Describes a target column part built from several whole source columns, kept in the order they
 * were added, with an optional key prefix. The superclass is given index -1 and the full range
 * 0..Integer.MAX_VALUE. getSourceIndex is overridden, so the inherited hashCode and equals see the
 * first added index rather than -1. The key separator is compared in equals but left out of the
 * hash, which keeps the two consistent.
 */
package com.drasalor.common.tools.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a target column made of several whole source columns joined without separator, led
 * by "key" and the key separator when a key is set. Its source index is the first one added.
 */
public class MultiSourceColumn extends SourceColumn {

  private final String key;
  private final String keySeparator;
  private final List<Integer> sourceIndexes = new ArrayList<Integer>();

  public MultiSourceColumn(String name, String key, String keySeparator) {
    super(name, -1, 0, Integer.MAX_VALUE);
    this.key = key;
    this.keySeparator = keySeparator;
  }

  public String getKey() {
    return key;
  }

  public String getKeySeparator() {
    return keySeparator;
  }

  public List<Integer> getSourceIndexes() {
    // Returns the live list, so adding through it changes the first index, the hash and equality
    // just as addIndex does.
    return sourceIndexes;
  }

  public void addIndex(int index) {
    sourceIndexes.add(index);
  }

  @Override
  public int getSourceIndex() {
    // An empty list gives -1, the same value the constructor passed to the superclass.
    return sourceIndexes.isEmpty() ? -1 : sourceIndexes.get(0);
  }

  @Override
  public int hashCode() {
    // The hash changes as indexes are added, so an instance should not be changed while it sits in
    // a hash-based collection.
    return 31 * super.hashCode() + sourceIndexes.hashCode() + ((key == null) ? 0 : key.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // super.equals has already matched the exact class, so this cast cannot fail.
    MultiSourceColumn other = (MultiSourceColumn) obj;
    return sourceIndexes.equals(other.sourceIndexes) && (key == null ? other.key == null : key.equals(other.key))
        && (keySeparator == null ? other.keySeparator == null : keySeparator.equals(other.keySeparator));
  }

}
