/*
 * Sink for CSV records, one call per line; CsvWriter implements it.
 */
package com.drasalor.common.tools.csv;

import java.io.IOException;
import java.util.List;

public interface CsvOutput {

    void writeLine(List<String> record) throws IOException;

}
