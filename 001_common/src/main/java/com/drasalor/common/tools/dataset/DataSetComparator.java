package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.datahandler.FieldComparator;
import com.drasalor.common.tools.misc.CMComparator;
import com.drasalor.common.tools.misc.LagoSession;
import com.drasalor.common.tools.misc.MultiComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Base of the single-field comparators. Each subclass reads the field at idx through the typed
 * getter that matches the field type. The constructor is private, so instances come only from the
 * createComparator factories.
 */
public abstract class DataSetComparator<T extends AbstractDataSet> implements Comparator<T> {

  private static class DateCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public DateCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      // The date value of lhs must not be null, since compareTo is called on it.
      return lhs.getDateField(idx).compareTo(rhs.getDateField(idx));
    }
  }

  private static class DateTimeCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public DateTimeCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      return lhs.getDateTimeField(idx).compareTo(rhs.getDateTimeField(idx));
    }
  }

  private static class TimeCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public TimeCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      return lhs.getTimeField(idx).compareTo(rhs.getTimeField(idx));
    }
  }

  private static class NumericCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public NumericCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      // The sign of the difference gives the order; for example 3 and 7 give -4, so lhs sorts
      // first.
      return lhs.getNumericField(idx) - rhs.getNumericField(idx);
    }
  }

  private static class LongLongCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public LongLongCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      return Long.compare(lhs.getLongLongField(idx), rhs.getLongLongField(idx));
    }
  }

  private static class FractionCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public FractionCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      // Double.compare gives a total order: NaN sorts above every other value and -0.0 sorts below
      // 0.0, unlike the < operator.
      return Double.compare(lhs.getFractionField(idx), rhs.getFractionField(idx));
    }
  }

  private static class NumberCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    public NumberCmp(int sortIndex) {
      super(sortIndex);
    }

    @Override
    public int compare(V lhs, V rhs) {
      return lhs.getNumberField(idx).compareTo(rhs.getNumberField(idx));
    }
  }

  private static class StringCmp<V extends AbstractDataSet> extends DataSetComparator<V> {
    private CMComparator strCmp;

    public StringCmp(Locale locale, int sortIndex) {
      super(sortIndex);
      // The Collator is taken once per comparator, so the locale is fixed when the comparator is
      // created, not when it compares.
      strCmp = new CMComparator(Collator.getInstance(locale));
    }

    @Override
    public int compare(V lhs, V rhs) {
      return strCmp.compare(lhs.getStringField(idx), rhs.getStringField(idx));
    }
  }

  // null comparator
  private static DataSetComparator NULL_CMP = new DataSetComparator(-1) {
    // This is a raw type so it can be returned as Comparator<T> for any T. Every pair compares
    // equal, so a stable sort keeps the existing order. The index -1 is never read.
    @Override
    public int compare(Object lhs, Object rhs) {
      return 0;
    }
  };

  /**
   * index to the dataset field value to be compared
   */
  protected int idx;

  /**
   * Constructor
   *
   * @param sortIdx index to the dataset field value to be compared
   */
  private DataSetComparator(int sortIdx) {
    idx = sortIdx;
  }

  /**
   * Creates a comparator for the given data set type and field index.
   * The locale is taken from LagoSession.getCurrent().getLocale().
   *
   * @param sortIndex field index value for comparison
   * @param <T> data set type
   * @param type type information for comparison
   * @return comparator for the field value
   */
  public static <T extends AbstractDataSet> Comparator<T> createComparator(T type, int sortIndex) {
    // The locale only affects string fields; it is read from the current session when the
    // comparator is created.
    return createComparator(LagoSession.getCurrent().getLocale(), type, sortIndex);
  }

  /**
   * Creates a comparator for the given data set type and field index.
   * Field types without a meaningful ordering get a comparator that treats all values as equal.
   *
   * @param locale locale to obtain a string comparator
   * @param sortIndex field index value for comparison
   * @param <T> data set type
   * @param type type information for comparison
   * @return comparator for the field value
   */
  public static <T extends AbstractDataSet> Comparator<T> createComparator(Locale locale, T type, int sortIndex) {

    // Only the field type of the given data set is consulted, so every compared data set must
    // share its field layout. Codes 0, 9, 11, 13, 15 and any unlisted code, including 10, get
    // NULL_CMP.
    switch (type.getFieldType(sortIndex)) {
      case 0:
        return NULL_CMP;
      case 1:
        return new NumericCmp<>(sortIndex);
      case 2:
        return new NumericCmp<>(sortIndex);
      case 3:
        return new FractionCmp<>(sortIndex);
      case 4:
        return new FractionCmp<>(sortIndex);
      case 5:
        return new StringCmp<>(locale, sortIndex);
      case 6:
        return new DateCmp<>(sortIndex);
      case 7:
        return new TimeCmp<>(sortIndex);
      case 8:
        return new DateTimeCmp<>(sortIndex);
      case 9:
        return NULL_CMP;
      case 11:
        return NULL_CMP;
      case 12:
        return new NumberCmp<>(sortIndex);
      case 13:
        return NULL_CMP;
      case 14:
        return new StringCmp<>(locale, sortIndex);
      case 15:
        return NULL_CMP;
      case 16:
        return new LongLongCmp<>(sortIndex);
      default:
        return NULL_CMP;
    }
  }

  /**
   * Creates a comparator for the given data set type and field index.
   * Mutliple fields can be used for comparison. The implementation
   * uses the MultiComparator class to allow such sequential comparison.
   * The locale is taken from LagoSession.getCurrent().getLocale().
   *
   * @param <T> data set type
   * @param type type information for comparison
   * @param sortIndexes index of fields to be compared
   * @return comparator for all fields.
   */
  public static <T extends AbstractDataSet> Comparator<T> createComparator(T type, int... sortIndexes) {
    // The locale is read from the current session once, at creation.
    return createComparator(LagoSession.getCurrent().getLocale(), type, sortIndexes);
  }

  /**
   * Creates a comparator for the given data set type and field index.
   * Mutliple fields can be used for comparison. The implementation
   * uses the MultiComparator class to allow such sequential comparison.
   *
   * @param <T> data set type
   * @param locale locale to obtain a string comparator
   * @param type type information for comparison
   * @param sortIndexes index of fields to be compared
   * @return comparator for all fields.
   */
  public static <T extends AbstractDataSet> Comparator<T> createComparator(Locale locale, T type, int... sortIndexes) {
    Comparator<T> comparator;
    // An empty index list compares everything as equal. A single index skips the MultiComparator
    // wrapper.
    switch(sortIndexes.length) {
      case 0:
        comparator = NULL_CMP;
        break;

      case 1:
        comparator = createComparator(locale, type, sortIndexes[0]);
        break;

      default:
        comparator = new MultiComparator<>();
        // Comparators are added in the order of sortIndexes, so earlier fields decide first.
        for (int sortIndex : sortIndexes)
          ((MultiComparator)comparator).addComparator(createComparator(locale, type, sortIndex));
        break;
    }
    return comparator;
  }

  /**
   * Compares the value of the specified field of the two data sets for equality.
   * The two data sets are not compared with respect to their entire content.
   *
   * @param lhs first data set
   * @param rhs second data set
   * @param index index of the field to compare
   * @return true if both are of the same class and the value of the specified fields
   *         are equal, false otherwise
   */
  public static boolean isEqual(AbstractDataSet lhs, AbstractDataSet rhs, int index) {
    // The result is false even when both sides are null.
    if ((lhs == null) || (rhs == null))
      return false;

    // The runtime classes must match exactly; a subclass instance never matches its parent here.
    if (!lhs.getClass().equals(rhs.getClass()))
      return false;

    return FieldComparator.equalsField(lhs, rhs, index);
  }

  /**
   * Compares the values of the specified fields of the two data sets for equality,
   * i.e. fields[0], fields[1], ... may be used to identify the field.
   *
   * The two data sets are not compared with respect to their entire content.
   *
   * @param lhs first data set
   * @param rhs second data set
   * @param fields index of the field to compare
   * @return true if both are of the same class and the value of all specified fields
   *         are equal, false otherwise
   */
  public static boolean isEqual(AbstractDataSet lhs, AbstractDataSet rhs, int[] fields) {
    if ((lhs == null) || (rhs == null))
      return false;

    if (!lhs.getClass().equals(rhs.getClass()))
      return false;

    // An empty fields array yields true for any two non-null data sets of the same class.
    for (int field : fields) {
      if (!FieldComparator.equalsField(lhs, rhs, field))
        return false;
    }
    return true;
  }

  /**
   * Returns a new List sorted by the values of the given fields.
   *
   * @param <T> list contains AbstractDataSet classes only
   * @param list current list (immutable)
   * @param sortIndexes index of fields to be compared
   * @return new sorted List of DataSet objects.
   */
  public static <T extends AbstractDataSet> List<T> sortCopyOf(Collection<T> list, int... sortIndexes) {
    // The input is copied first so the caller's collection is never reordered.
    List<T> copy = new ArrayList<>(list);
    sort(copy, sortIndexes);
    return copy;
  }

  /**
   * Sorts the list of DataSet classes by the values of the given fields.
   *
   * @param <T> list contains AbstractDataSet classes only
   * @param list list to be sorted
   * @param sortIndexes index of fields to be compared
   */
  public static <T extends AbstractDataSet> void sort(List<T> list, int... sortIndexes) {
    // Zero or one element needs no sorting; the check also guards list.get(0), whose field types
    // drive the comparator for all elements.
    if (list.size() > 1) {
      Comparator<T> comparator = createComparator(list.get(0), sortIndexes);
      Collections.sort(list, comparator);
    }
  }
}
