/*
 * Holds the settings of the trimmer stage: one array of field indexes per trimming operation, plus
 * the decimal and thousands separators. TrimmerPreprocessStep reads each array through its getter
 * and skips any operation whose array is null. Arrays are stored by reference in the constructor
 * and setters, so the caller's later changes to an array show up here. getMaxIndex checks every
 * configured index and returns the largest, and fieldCount totals how many indexes are configured.
 */
package com.drasalor.common.tools.preprocess;

import java.text.DecimalFormatSymbols;

/** Konfiguration der Trimmer-Preprozessorstufe mit <br>
 * folgenden Konfigurationsmoeglichkeiten: 
 * 
 */
public class TrimmerStepConfig extends AbstractStepConfig {

  /** Wenn das Feld gesetzt ist, werden nachfolgende Blanks abgeschnitten. */
  private int[] trimTrailers = null;
  /** Wenn das Feld gesetzt ist, werden fuehrende Nullen im String entfernt. */
  private int[] trimZeros = null;
  /** Felder, in denen ueberfluessige Dezimalnullen entfernt werden. */
  private int[] trimDecimal = null;
  /** Felder, in denen ueberfluessige Dezimalnullen und das Dezimaltrennzeichen entfernt werden. */
  private int[] trimDecNoComma = null;
  /** Setzt einen Leerstring, wenn die Daten nur aus Nullen bestehen. */
  private int[] delZeros = null;
  /** Ersetzt einen Leerstring mit "0". */
  private int[] empty2Zero = null;
  /** Dezimaltrennzeichen. */
  private char decChar = '.';
  /** Tausendertrennzeichen, '\000' fuer keines. */
  private char thousands = '\000';

  /**
   * Leaves every operation disabled, with '.' as the decimal separator and no thousands separator.
   */
  public TrimmerStepConfig() {
    super();
  }

  /**
   * A decChar of '\000' is replaced by the default locale's separator only when trimDecimal is
   * non-null. Setting fields later through setDecChar or setTrimDecimal does no such lookup.
   */
  public TrimmerStepConfig(int[] trimTrailers, int[] trimZeros,
      int[] trimDecimal, int[] trimDecNoComma, int[] delZeros,
      int[] empty2Zero, char decChar, char thousands) {
    super();
    this.trimTrailers = trimTrailers;
    this.trimZeros = trimZeros;
    this.trimDecimal = trimDecimal;
    this.trimDecNoComma = trimDecNoComma;
    this.delZeros = delZeros;
    this.empty2Zero = empty2Zero;
    this.decChar = decChar;
    this.thousands = thousands;

    // ist fuer trimDecimal kein Dezimaltrennzeichen angegeben, dann das der Standard-Locale verwenden
    if (this.trimDecimal != null && this.decChar == '\000') {
      // A new DecimalFormatSymbols reads the default format locale, so under a German locale
      // decChar becomes ','.
      DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
      this.decChar = decimalSymbols.getDecimalSeparator();
    }
  }

  /**
   * No checks are made here, so negative indexes are only caught when getMaxIndex runs.
   */
  @Override
  public boolean isValid() {
    // der Inhalt ist immer gueltig
    return true;
  }

  /**
   * Adds up the lengths of all non-null arrays, counting an index once for every array it appears
   * in. For example, trimTrailers {0,2} and empty2Zero {2} give 3.
   */
  public int fieldCount() {
    int count = 0;
    if (this.trimTrailers != null) {
      count += this.trimTrailers.length;
    }
    if (this.trimZeros != null) {
      count += this.trimZeros.length;
    }
    if (this.trimDecimal != null) {
      count += this.trimDecimal.length;
    }
    if (this.trimDecNoComma != null) {
      count += this.trimDecNoComma.length;
    }
    if (this.delZeros != null) {
      count += this.delZeros.length;
    }
    if (this.empty2Zero != null) {
      count += this.empty2Zero.length;
    }
    return count;
  }

  public int[] getTrimTrailers() {
    return trimTrailers;
  }

  public void setTrimTrailers(int[] trimTrailers) {
    this.trimTrailers = trimTrailers;
  }

  public int[] getTrimZeros() {
    return trimZeros;
  }

  public void setTrimZeros(int[] trimZeros) {
    this.trimZeros = trimZeros;
  }

  public int[] getTrimDecimal() {
    return trimDecimal;
  }

  public void setTrimDecimal(int[] trimDecimal) {
    this.trimDecimal = trimDecimal;
  }

  public int[] getTrimDecNoComma() {
    return trimDecNoComma;
  }

  public void setTrimDecNoComma(int[] trimDecNoComma) {
    this.trimDecNoComma = trimDecNoComma;
  }

  public int[] getDelZeros() {
    return delZeros;
  }

  public void setDelZeros(int[] delZeros) {
    this.delZeros = delZeros;
  }

  public int[] getEmpty2Zero() {
    return empty2Zero;
  }

  public void setEmpty2Zero(int[] empty2Zero) {
    this.empty2Zero = empty2Zero;
  }

  public char getDecChar() {
    return decChar;
  }

  public void setDecChar(char decChar) {
    this.decChar = decChar;
  }

  public char getThousands() {
    return thousands;
  }

  public void setThousands(char thousands) {
    this.thousands = thousands;
  }

  /**
   * Scans all six arrays in a fixed order, from trimTrailers to empty2Zero. It throws on the first
   * negative index it finds, even if a larger valid index appears later.
   */
  public int getMaxIndex() {
    // Starts below any valid index, so the result stays -1 when every array is null or empty.
    int maxIdx = -1;

    if (this.trimTrailers != null) {
      for (int idx=0;idx<this.trimTrailers.length;idx++) {
        // Indexes must be non-negative, because the trimmer stage only checks them against the
        // upper bound (field < size).
        if (this.trimTrailers[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.trimTrailers[idx] > maxIdx) {
          maxIdx = this.trimTrailers[idx];
        }                
      }
    }
    if (this.trimZeros != null) {
      for (int idx=0;idx<this.trimZeros.length;idx++) {
        if (this.trimZeros[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.trimZeros[idx] > maxIdx) {
          maxIdx = this.trimZeros[idx];
        }                
      }
    }
    if (this.trimDecimal != null) {
      for (int idx=0;idx<this.trimDecimal.length;idx++) {
        if (this.trimDecimal[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.trimDecimal[idx] > maxIdx) {
          maxIdx = this.trimDecimal[idx];
        }                
      }
    }
    if (this.trimDecNoComma != null) {
      for (int idx=0;idx<this.trimDecNoComma.length;idx++) {
        if (this.trimDecNoComma[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.trimDecNoComma[idx] > maxIdx) {
          maxIdx = this.trimDecNoComma[idx];
        }                
      }
    }
    if (this.delZeros != null) {
      for (int idx=0;idx<this.delZeros.length;idx++) {
        if (this.delZeros[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.delZeros[idx] > maxIdx) {
          maxIdx = this.delZeros[idx];
        }                
      }
    }
    if (this.empty2Zero != null) {
      for (int idx=0;idx<this.empty2Zero.length;idx++) {
        if (this.empty2Zero[idx] < 0) {
          throw new IllegalArgumentException("Negative index not allowed");
        }
        if (this.empty2Zero[idx] > maxIdx) {
          maxIdx = this.empty2Zero[idx];
        }                
      }
    }

    // For example, trimZeros {1,4} and delZeros {3} give 4.
    return maxIdx;
  }

}
