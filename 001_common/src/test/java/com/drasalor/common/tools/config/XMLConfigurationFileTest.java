/*
 * Exercises four configuration stores. `XMLConfigurationFile` creates, saves and re-reads nested
 * sections addressed by slash-separated `ConfigPath`s. `ShadowConfigSection` answers from a
 * primary section and falls back to a second one. `LConfig` reads and writes an XML file through
 * path expressions with predicates and indexes. `PropertiesConfig` reads typed values from
 * `java.util.Properties`, with defaults for missing or unparsable entries.
 */
package com.drasalor.common.tools.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.DOMException;

class XMLConfigurationFileTest {

	@TempDir
	File dir;

	@Test
	void createSaveReadSectionsAndShadow() throws Exception {
		// `create` starts a new file with root element "config"; nothing is written until `save`.
		XMLConfigurationFile file = new XMLConfigurationFile("app.xml", dir.getPath()).create("config");
		IConfigSection root = file.getRootSection("config");
		root.addSection("db").setValue("url", "jdbc:h2:mem:x");
		// The path form reaches into the existing `db` section, the same place `setValue` on that
		// section wrote `url` to.
		root.setValue(new ConfigPath("db/timeout"), "30");
		root.addSection("media").addSection("image");
		root.setValue(new ConfigPath("media/image/dpi"), "300");
		file.save();
		// Once the file exists on disk, `create` on the same name fails with `IOException` instead
		// of overwriting it.
		assertThrows(IOException.class, () -> new XMLConfigurationFile("app.xml", dir.getPath()).create("config"));

		IConfigSection read = new XMLConfigurationFile("app.xml", dir.getPath()).getRootSection("config");
		assertEquals("30", read.getValue(new ConfigPath("db/timeout")));
		assertEquals("300", read.getSection(new ConfigPath("media/image")).getValue("dpi"));
		// Only the top-level sections count: `db` and `media`, not the nested `image`.
		assertEquals(2, read.getSections().length);
		read.removeSection("media");
		assertNull(read.getSection("media"));
		// The root element of the saved file is "config", so reading it under another root name
		// throws.
		assertThrows(RuntimeException.class, () -> new XMLConfigurationFile("app.xml", dir.getPath()).read("other"));

		SimpleConfigSection defaults = new SimpleConfigSection("db");
		defaults.setValue("timeout", "10");
		defaults.setValue("user", "sa");
		// `read.getSection("db")` is the primary and `defaults` the fallback. Values of the
		// primary win, so timeout is 30 and not 10.
		ShadowConfigSection db = new ShadowConfigSection(read.getSection("db"), defaults);
		assertEquals("30", db.getValue("timeout"));
		assertEquals("sa", db.getValue("user"));
		// The tag names are the union of both sections with duplicates counted once: `url` and
		// `timeout` from the file, plus `user` from the defaults.
		assertEquals(3, db.getTagNames().length);
		// a path missing from the primary is looked up whole in the shadow
		IConfigSection shadow = new XMLConfigurationFile("defaults.xml", dir.getPath()).create("config").getRootSection("config");
		shadow.addSection("db").setValue("user", "sa");
		// `read` has a `db` section but no `db/user`, yet the value is still found through the
		// shadow's `db` section.
		assertEquals("sa", new ShadowConfigSection(read, shadow).getValue(new ConfigPath("db/user")));
	}

	@Test
	void lconfigPathsAndPropertiesConfig() throws Exception {
		File xml = new File(dir, "l.xml");
		Files.writeString(xml.toPath(), "<cfg><srv name='a'><port>1</port></srv><srv name='b'><port>2</port></srv></cfg>");
		// The anonymous subclass ties `save` and `load` to the temp file through `saveAs` and
		// `loadFrom`.
		LConfig config = new LConfig() {
			@Override
			public void save() throws Exception {
				saveAs(xml.getPath());
			}

			@Override
			public void load() throws Exception {
				loadFrom(xml.getPath());
			}
		};
		config.load();
		assertEquals(2, config.getIntValue("cfg/srv[@name='b']/port"));
		// The index is zero-based: `srv[0]` is the first `srv` element, whose name attribute is
		// "a".
		assertEquals("a", config.getValue("cfg/srv[0]/@name"));
		// "cfg/srv/port" matches the port of both `srv` elements, and `getNode` refuses a path
		// with more than one match.
		assertThrows(DOMException.class, () -> config.getNode("cfg/srv/port"));
		// The missing `log` and `level` elements are created on the way. The value survives a save
		// and a reload.
		config.setValue("cfg/log/level", "debug");
		config.save();
		config.load();
		assertEquals("debug", config.getValue("cfg/log/level"));

		Properties props = new Properties();
		PropertiesConfig pc = new PropertiesConfig(props);
		pc.setBool("on", true);
		pc.setList("names", "a", "b");
		// Set directly on the `Properties`, bypassing `PropertiesConfig`, to get a value that does
		// not parse as an int.
		props.setProperty("bad", "x");
		assertTrue(pc.readBool("on", false));
		// "x" is no integer, so `readInt` returns the default 7 instead of throwing.
		assertEquals(7, pc.readInt("bad", 7));
		// `setList` stores several values under one key, and `getList` gives them back in the same
		// order.
		assertArrayEquals(new String[] { "a", "b" }, pc.getList("names"));
	}
}
