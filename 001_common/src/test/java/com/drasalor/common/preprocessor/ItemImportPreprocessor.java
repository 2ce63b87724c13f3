/*
 * The two features declared here, an input file and a data source, are the ones the test's command
 * line supplies. doRun hands dispatch a delegate whose process goes through processWithCursor, and
 * the SQLAccess that arrives in doProcessWithCursor carries every insert and the final count. The
 * output file is named from the input file, and the delegate returns it.
 */
package com.drasalor.common.preprocessor;

import com.drasalor.common.tools.database.SQLAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Example preprocessor (a caller's subclass of the framework): inserts each line of the input file
 * into table item of the database named by the settings, then writes the row count to
 * {@code <input>.count}.
 * <p>
 * {@code java ItemImportPreprocessor -ConnectionURL URL -SessionUsername CRYPTED -SessionPassword CRYPTED
 * -PrivateKey KEY -PublicKey KEY input.txt}
 */
public class ItemImportPreprocessor extends CMPreprocessor {

	public static void main(String[] args) {
		start(new ItemImportPreprocessor(), args);
	}

	@Override
	public Set<CMPreprocessorFeature> getRequiredFeatures() {
		return EnumSet.of(CMPreprocessorFeature.INPUT_FILE, CMPreprocessorFeature.DATASOURCE);
	}

	@Override
	protected void doRun() throws Exception {
		dispatch(new CMPreprocessorDelegate() {
			@Override
			public List<File> process() throws Exception {
				return processWithCursor();
			}

			@Override
			protected List<File> doProcessWithCursor(SQLAccess sql) throws Exception {
				for (String line : Files.readAllLines(getContext().getInputFile().toPath())) {
					// Compile, bind and execute repeat once per line, so an empty file inserts
					// nothing and the count shows only rows already in the table.
					sql.compile("insert into item (name) values (:1)");
					sql.bind(0, line); // :1 is bound 0-based
					sql.execute();
				}
				// Counts the whole table, not just this run's lines, so a second run over the same
				// database reports the running total.
				sql.compile("select count(*) from item");
				sql.execute();
				// fetch moves to the single result row before getLongValue reads column 0, and
				// endSelect is called only after the value has been read.
				sql.fetch();
				// With the suffix .count the output sits next to the input, items.txt giving
				// items.txt.count, which is the file the test reads.
				File out = getContext().getOutputFile(".count");
				Files.writeString(out.toPath(), Integer.toString(sql.getLongValue(0)));
				sql.endSelect();
				// The returned list names the files this run produced.
				return List.of(out);
			}
		});
	}
}
