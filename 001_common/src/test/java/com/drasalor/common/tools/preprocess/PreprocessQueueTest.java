/*
 * Drives the preprocessing pipeline. `PreprocessorConfig` reads delimiters, quoting, field count
 * and scripts from `Properties` and creates the reader and writer. `QueueUtilities.buildQueue`
 * orders the step configs into a queue, and `QueueProcessor` runs each record through it,
 * appending new fields after the input fields. `getAddCount` says how many fields were appended
 * and `getMinCount` how many input fields a record needs. The tests cover script field numbering
 * and range checks, `ListFieldSplitter` returning one record per list entry, and the order in
 * which the queue runs steps that are collected rather than placed in list order.
 */
package com.drasalor.common.tools.preprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.imptools.ExpFieldWriter;
import com.drasalor.common.tools.imptools.ReaderImportSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An import file read through PreprocessorConfig, run through the steps of
 * QueueUtilities.buildQueue by QueueProcessor and written with the configured writer.
 */
class PreprocessQueueTest {

    @Test
    void fileThroughStepQueue(@TempDir Path dir) throws Exception {
        File in = dir.resolve("in.txt").toFile();
        File out = dir.resolve("out.txt").toFile();
        // The quoted second field holds the input delimiter, so it must stay one field: "Smith;
        // J".
        Files.writeString(in.toPath(), "007;\"Smith; J\";12.50;DE\n010;Doe;3.00;FR\n", StandardCharsets.UTF_8);

        Properties props = new Properties();
        props.setProperty("InputDelimiter", ";");
        props.setProperty("InputQuote", "\"");
        props.setProperty("OutputDelimiter", "|");
        // Script fields are numbered from 1: `$(f1)` is the first field and `$(f4)` the country
        // code. The result is appended as one extra field.
        props.setProperty("Script1", "$(result) = $(f1) & \"-\" & $(f4);");
        PreprocessorConfig config = new PreprocessorConfig();
        config.readConfig(props);

        List<AbstractStepConfig> steps = new ArrayList<>();
        // From the expected output: field 0 loses its leading zeros (007 becomes 7) and field 2
        // its trailing decimal zeros after '.' (12.50 becomes 12.5, 3.00 becomes 3.0).
        steps.add(new TrimmerStepConfig(null, new int[] { 0 }, new int[] { 2 }, null, null, null, '.', (char) 0));
        // Field 3 is zero-based here, the country code, and is mapped DE to Germany and FR to
        // France.
        steps.add(new TranslatorStepConfig(3, new String[] { "DE", "FR" }, new String[] { "Germany", "France" }, false, false));
        steps.add(config.readScriptConfig(props));
        // Trimmer and Scripting run in list order, the collected Translator after them.
        QueueProcessor processor = new QueueProcessor(QueueUtilities.buildQueue(steps));

        ReaderImportSource source = config.createImportSource(in);
        ExpFieldWriter writer = config.createOutWriter(out);
        // `startRead` has to come before the first `readRecord`, which returns null after the last
        // record.
        source.startRead();
        List<String> fields;
        while ((fields = source.readRecord()) != null) {
            String[] data = processor.processData(fields.toArray(new String[0]), fields.size());
            // The writer gets the input count plus the appended count, here 4 + 1 = 5, so the
            // script result is written too.
            writer.writeLine(data, fields.size() + processor.getAddCount());
        }
        source.close();
        // Closing the writer flushes the lines before the file is read back.
        writer.close();

        String nl = System.lineSeparator();
        // The script saw the trimmed "7" but the untranslated "DE", which proves it ran after the
        // Trimmer and before the Translator.
        assertEquals("7|Smith; J|12.5|Germany|7-DE" + nl + "10|Doe|3.0|France|10-FR" + nl,
                Files.readString(out.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    void scriptTargetsCheckedAgainstFieldCount() throws Exception {
        Properties props = new Properties();
        // With 3 declared fields, assigning to `f7` lies outside the record and is rejected while
        // the script config is read.
        props.setProperty("FieldCount", "3");
        props.setProperty("Script1", "$(f7) = $(f1);");
        PreprocessorConfig config = new PreprocessorConfig();
        config.readConfig(props);
        assertThrows(ComoException.class, () -> config.readScriptConfig(props));
        // reading the first script's result (f4) is no assignment out of range
        props.setProperty("Script1", "$(result) = $(f1);");
        props.setProperty("Script2", "$(f2) = $(f4);");
        // Script 1 appends its result as f4, so reading f4 in Script 2 is allowed, and both
        // scripts are counted.
        assertEquals(2, config.readScriptConfig(props).getScriptCount());
    }

    @Test
    void laterScriptReadsEarlierResult() throws Exception {
        Properties props = new Properties();
        // On a 5-field record the result of Script 1 becomes field 6, the name Script 2 reads.
        props.setProperty("Script1", "$(result) = $(f1) & \"-\" & $(f3);");
        props.setProperty("Script2", "$(f2) = $(f6) & \"!\";");
        PreprocessorConfig config = new PreprocessorConfig();
        config.readConfig(props);
        QueueProcessor processor = new QueueProcessor(QueueUtilities.buildQueue(List.of(config.readScriptConfig(props))));
        // f6 is the first script's result on a record of 5 fields, not a sixth input field
        assertEquals(5, processor.getMinCount());
        // f1 = "1" and f3 = "c" give "1-c" as field 6; Script 2 appends "!" and writes it to f2,
        // index 1.
        assertEquals("1-c!", processor.processData(new String[] { "1", "b", "c", "d", "e" }, 5)[1]);
        // Four fields are below the minimum of 5, so the record is rejected.
        assertEquals("Not enough fields in data record",
                assertThrows(RuntimeException.class, () -> processor.processData(new String[] { "1", "b", "c", "d" }, 4)).getMessage());
        // an assignment beyond the record still asks for that field
        props.setProperty("Script2", "$(f7) = $(f6);");
        // Writing `f7` needs a record of at least 7 fields, even though f6 is still read as the
        // script result.
        assertEquals(7, new QueueProcessor(QueueUtilities.buildQueue(List.of(config.readScriptConfig(props)))).getMinCount());
        // with FieldCount set, a field below it is an input field even after an earlier result
        props.setProperty("FieldCount", "5");
        props.setProperty("Script2", "$(f2) = $(f5);");
        config.readConfig(props);
        // `readConfig` must run again for the new FieldCount to count. f5 is then an input field,
        // so the minimum stays 5.
        assertEquals(5, new QueueProcessor(QueueUtilities.buildQueue(List.of(config.readScriptConfig(props)))).getMinCount());
    }

    @Test
    void listFieldSplitterEndsEveryRecordWithNull() {
        // The splitter keeps state between calls on the same record. It returns one record per
        // list entry and then null, and the caller has to drain it before passing the next record.
        ListFieldSplitter splitter = new ListFieldSplitter();
        splitter.setFields(new int[] { 1 });
        String[] data = { "x", "a,b" };
        // Each call with the same array returns the next entry in field 1, "a" and then "b".
        assertEquals("a", splitter.process(data, 2)[1]);
        assertEquals("b", splitter.process(data, 2)[1]);
        assertNull(splitter.process(data, 2));
        // a field of separators only is one empty entry
        assertEquals("", splitter.process(new String[] { "x", "," }, 2)[1]);
        assertNull(splitter.process(new String[] { "x", "," }, 2));
        // a record without the selected field comes back once, unchanged
        String[] shortRecord = { "x" };
        // Without field 1 the very array passed in is returned, not a copy; the next call returns
        // null.
        assertSame(shortRecord, splitter.process(shortRecord, 1));
        assertNull(splitter.process(shortRecord, 1));
    }

    @Test
    void collectedStepsRunInQueueOrder() throws Exception {
        List<AbstractStepConfig> steps = new ArrayList<>();
        steps.add(new DeleteStepConfig(new int[] { 1 }));
        // Joins zero-based fields 1 and 3 with "/", giving "x/size"; field 1 is still present at
        // that point.
        steps.add(new CombineStepConfig("%1;/%3;"));
        // Field 2 holds 9, which matches the `big(9)` entry, so "big" is appended.
        steps.add(new ConditAddStepConfig(2, "small(1,2) big(9)"));
        AssignListStepConfig assign = new AssignListStepConfig(',', '=', -1);
        assign.addListEntry("code", 0, false);
        // The second entry takes its name from field 3 ("size") and its value from field 2 ("9").
        // The first uses the fixed name "code" with field 0.
        assign.addListEntry(3, 2, true);
        steps.add(assign);
        // Puts 2 decimals into field 0 with ',' as separator: 12345 becomes 123,45. AssignList
        // sees this value, so DecimalSet runs before it.
        steps.add(new DecimalSetStepConfig(new int[] { 0 }, 2, ','));
        // The combine pattern is applied to each field map in turn, [1,2] giving "x:9" and [3,2]
        // giving "size:9", joined with "+".
        CombiListStepConfig pairs = new CombiListStepConfig(new CombineStepConfig("%0;:%1;"), "+", -1);
        pairs.addFieldMap(new int[] { 1, 2 });
        pairs.addFieldMap(new int[] { 3, 2 });
        steps.add(pairs);
        QueueProcessor processor = new QueueProcessor(QueueUtilities.buildQueue(steps));
        // Four input fields in; Delete takes out field 1 last, so the appended fields start right
        // after the three remaining ones.
        String[] data = processor.processData(new String[] { "12345", "x", "9", "size" }, 4);
        // DecimalSet first, then ConditAdd, CombiList, Combine and AssignList append, Delete drops
        // field 1 last
        assertEquals(List.of("123,45", "9", "size", "big", "x:9+size:9", "x/size", "code=123,45,size=9"),
                java.util.Arrays.asList(data).subList(0, 4 + processor.getAddCount()));
    }
}
