package com.drasalor.common.tools.preprocess;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.imptools.ImpFieldFormatter;

/** Mit der Trimmer-Preprozessorstufe kann man Dateninhalte in den Feldern jeweils so preparieren, dass ein anschliessender <br>
 * Import sie besser verarbeiten kann. Welche Felder wie angepasst werden, wird der {@link TrimmerStepConfig} entnommen.
 */
public class TrimmerPreprocessStep extends AbstractPreprocessStep {

  private final static String emptyStr = "";
  
  /** Die Konfiguration fuer die Trimmer-Stufe wird dem Konstruktor uebergeben. */
  private TrimmerStepConfig trimmerStepConfig;

  public TrimmerPreprocessStep(TrimmerStepConfig trimmerStepConfig) {
    super();
    if (trimmerStepConfig == null) {
      throw new IllegalArgumentException("TrimmerStepConfig must not be null");
    }
    this.trimmerStepConfig = trimmerStepConfig;
  }

  /**
   * Each helper overwrites data in place and skips any index not below size, so data may be longer
   * than its valid part.
   */
  private static void processTrailers(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        data[field] = ImpFieldFormatter.eraseTrailingBlanks(data[field]);
      }
    }
  }

  private static void processZeros(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        data[field] = ImpFieldFormatter.eraseIntegerZeros(data[field]);
      }
    }
  }

  private void processDecimal(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        data[field] = ImpFieldFormatter.eraseDecimalZeros(data[field], trimmerStepConfig.getDecChar(), trimmerStepConfig.getThousands());
      }
    }
  }

  private void processDecNoComma(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        data[field] = ImpFieldFormatter.eraseDecZerosAndComma(data[field], trimmerStepConfig.getDecChar(), trimmerStepConfig.getThousands());
      }
    }
  }

  /** Feld auf einen Leerwert setzen, wenn nur Nullen und die Zeichen '.' bzw. ',' in dem Feld stehen. */
  private static void clearZeros(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        String numStr = data[field];
        // Declared outside the loop so its end value shows whether every character was '0', '.' or
        // ','; "0,00" and "" reach the length and become empty, while "-0" stops early and stays.
        int cIdx;
        for (cIdx=0;cIdx<numStr.length();cIdx++) {
          char chr = numStr.charAt(cIdx);
          if (chr != '0' && chr != '.' && chr != ',') {
            break;
          }
        }
        if (cIdx >= numStr.length()) {
          data[field] = emptyStr;
        }
      }
    }
  }

  /** Setzt einen Leerstring auf "0". */
  private static void empty2Zero(String[] data, int size, int[] fields) {
    for (int idx=0;idx<fields.length;idx++) {
      int field = fields[idx];
      if (field < size) {
        // Entries must be non-null here and in clearZeros, since isEmpty and length are called on
        // them directly.
        if (data[field].isEmpty()) {
          data[field] = "0";
        }
      }
    }
  }

  /** Wendet nacheinander die konfigurierten Anpassungen (z.B. eraseIntegerZeros, eraseDecimalZeros usw.) auf die Daten an.
   * 
   * @return die angepassten Daten (dasselbe Array wie data). */
  @Override
  public String[] process(String[] data, int size) throws ComoException {
    // The steps always run in this fixed order, so an index listed in several arrays gets each
    // change in turn: with delZeros and empty2Zero both holding it, "000" becomes "" and then "0".
    if (data == null) {
      throw new IllegalArgumentException("Data must not be null");      
    }
    // aufeinanderfolgend abfragen, ob die jeweilige Pruefung aktiv ist
    if (trimmerStepConfig.getTrimTrailers() != null) {
      processTrailers(data, size, trimmerStepConfig.getTrimTrailers());
    }
    if (trimmerStepConfig.getTrimZeros() != null) {
      processZeros(data, size, trimmerStepConfig.getTrimZeros());
    }
    if (trimmerStepConfig.getTrimDecimal() != null) {
      processDecimal(data, size, trimmerStepConfig.getTrimDecimal());
    }
    if (trimmerStepConfig.getTrimDecNoComma() != null) {
      processDecNoComma(data, size, trimmerStepConfig.getTrimDecNoComma());
    }
    if (trimmerStepConfig.getDelZeros() != null) {
      clearZeros(data, size, trimmerStepConfig.getDelZeros());
    }
    if (trimmerStepConfig.getEmpty2Zero() != null) {
      empty2Zero(data, size, trimmerStepConfig.getEmpty2Zero());
    }
    return data;
  }

  /**
   * Delegates to the config, which returns -1 when no indices are configured and throws
   * IllegalArgumentException for a negative one.
   */
  @Override
  public int getMaxIndex() {
    return trimmerStepConfig.getMaxIndex();
  }

}
