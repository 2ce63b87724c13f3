/*
 * Lets callers write several XML fragments at once, each under an id and each to its own temporary
 * file, and then join them into one document. get creates an entry the first time it sees an id
 * and records the order of creation. arrange reorders entries by a list of ids. assemble writes a
 * single XML header, then each file's lines in entry order. close closes the writers, deletes the
 * files and empties the stage.
 */
package com.drasalor.common.tools.xml;

import com.drasalor.common.tools.message.CMMessageFormat;
import com.drasalor.common.tools.misc.FileTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// The XML stage supports creating several XML documents in parallel.

public class XmlStage implements Closeable {

	/**
	 * Used both for the temporary files and for the joined output, so lines read back decode the
	 * same way they were written.
	 */
	private static final String charset = StandardCharsets.UTF_8.name();

	/**
	 * When null, File.createTempFile uses the system temporary directory.
	 */
	private final File directory;
	private final List<XmlStageEntry> entries;

	public XmlStage() {
		this(null /*directory*/);
	}

	public XmlStage(File directory) {
		this.directory = directory;
		this.entries = new ArrayList<>();
	}

	private int indexOf(Object id) {
		for (int i = 0, n = this.entries.size(); i < n; ++i) {
			// The stored id is the receiver of equals, so lookups depend on how the ids define
			// equals.
			if (this.entries.get(i).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public XmlWriter get(Object id) throws IOException {
		XmlStageEntry entry;
		int index = indexOf(id);
		if (index > -1) {
			entry = this.entries.get(index);
		} else {
			entry = new XmlStageEntry();
			entry.id = id;
			entry.file = File.createTempFile("stage", ".xml", this.directory);
			entry.writer = new XmlWriter(new OutputStreamWriter(new FileOutputStream(entry.file), charset),
					                     charset, false/*xmlHeader*/);
			// Creation order, used by arrange to place ids that are not in its list.
			entry.index = this.entries.size();
			this.entries.add(entry);
		}
		return entry.writer;
	}

	public void arrange(final List<?> ids) {

		Collections.sort(this.entries, new Comparator<XmlStageEntry> () {
			@Override
			public int compare(XmlStageEntry o1, XmlStageEntry o2) {
				int sortIndex1 = sortIndexOf(o1);
				int sortIndex2 = sortIndexOf(o2);
				return sortIndex1 - sortIndex2;
			}
			
			private int sortIndexOf(XmlStageEntry entry) {
				int sortIndex = ids.indexOf(entry.id);
				if (sortIndex < 0) {
					// Unlisted ids sort after every listed one and keep their relative order. For
					// example, with entries A, B and C at indices 0 to 2 and ids [B], B gets 0, A
					// gets 3 and C gets 5, giving B, A, C.
					sortIndex = (entry.index + XmlStage.this.entries.size());
				}
				return sortIndex;
			}
		});

		for (int i = 0, n = this.entries.size(); i < n; ++i) {
			// Renumbered so a later arrange keeps this order for unlisted ids.
			this.entries.get(i).index = i;
		}
	}

	public void assemble(OutputStream os) throws IOException {
		// Closing the buffered writer also closes the caller's stream.
		try (BufferedWriter bw = new BufferedWriter(
				         new OutputStreamWriter(os, charset))) {
			bw.write(XmlWriter.getXmlHeader(charset));
			for (XmlStageEntry entry : this.entries) {
				// Flushing moves any buffered output of a still-open writer into its file before
				// that file is read.
				entry.writer.flush();
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(entry.file), charset))) {
					String line;
					while ((line = br.readLine()) != null) {
						// Every line is preceded by a newline, so the header stays on the first
						// line and line breaks become the platform's line separator.
						bw.newLine();
						bw.write(line);
					}
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		Iterator<XmlStageEntry> iter = this.entries.iterator();
		while (iter.hasNext()) {
			XmlStageEntry entry = iter.next();
			// Each writer is closed before its file is deleted, and the entry is removed, so the
			// stage is empty afterwards.
			entry.writer.close(true);
			FileTools.deleteFile(entry.file);
			iter.remove();
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (XmlStageEntry entry : this.entries) {
			if (buf.length() > 0) buf.append('\n');
			buf.append(entry);
		}
		return buf.toString();
	}

	private static class XmlStageEntry {
		Object id;
		int index;
		File file;
		XmlWriter writer;

		@Override
		public String toString() {
			return CMMessageFormat.format("{0}@{1}: {2}", this.id, this.index, this.file);
		}
	}
}
