/*
 * Covers the misc tools. It packs and unpacks byte arrays with zip, replaces one entry of a zip
 * archive, and round-trips files through serialize/unserialize, BinHex and MacBinary streams. It
 * also checks `PwCrypt` with a symmetric method and with a private key passed between instances,
 * RC4 crypters keyed per protocol and by system property, a `StringPool` that drops strings nobody
 * holds, constructor lookup in `Reflection`, natural ordering in `CMComparator`, and a few
 * `StringTools` helpers. All files live in a JUnit temp directory.
 */
package com.drasalor.common.tools.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscToolsTest {

	@TempDir
	Path dir;

	@Test
	void zipCompressAndUpdateAnEntryInAnArchive() throws Exception {
		// The sentence is repeated 50 times so the data compresses well and `isCompressed` can
		// tell packed from plain bytes.
		byte[] text = "RemoteDB answers are deflated when large. ".repeat(50).getBytes(StandardCharsets.UTF_8);
		byte[] packed = ZipArchiveTools.compress(text);
		assertTrue(ZipArchiveTools.isCompressed(packed));
		assertArrayEquals(text, ZipArchiveTools.uncompress(packed));

		File archive = dir.resolve("archive.zip").toFile();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive))) {
			zos.putNextEntry(new ZipEntry("data.txt"));
			// Forty equal characters deflate very small. The replacement below has the same length
			// but varied characters, so its packed size differs from the old entry's.
			zos.write("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".getBytes(StandardCharsets.US_ASCII));
			zos.putNextEntry(new ZipEntry("other.txt"));
			zos.write("unchanged".getBytes(StandardCharsets.US_ASCII));
		}
		// same length, other content: the new entry deflates to another size
		File replacement = dir.resolve("data.txt").toFile();
		Files.writeString(replacement.toPath(), "q8Wz3LmP0xRt7YvB2nKc5JdH9sFa1GeU4oIy6TlN");
		// The entry to replace is found by the replacement file's name, "data.txt"; `other.txt`
		// must come through unchanged.
		ZipArchiveTools.updateFile(archive, replacement);
		try (ZipFile zip = new ZipFile(archive)) {
			assertEquals("q8Wz3LmP0xRt7YvB2nKc5JdH9sFa1GeU4oIy6TlN", new String(zip.getInputStream(zip.getEntry("data.txt")).readAllBytes(), StandardCharsets.US_ASCII));
			assertEquals("unchanged", new String(zip.getInputStream(zip.getEntry("other.txt")).readAllBytes(), StandardCharsets.US_ASCII));
		}
	}

	@Test
	void serializedFilesUnserializeIntoANewTempFolder() throws Exception {
		File text = dir.resolve("a.txt").toFile();
		Files.writeString(text.toPath(), "hello");
		// The list holds a file and a directory. `unserialize` returns them in the same order in a
		// new temp folder, with the file's content and the directory recreated.
		File[] back = FileTools.unserialize(FileTools.serialize(java.util.List.of(text, dir.toFile())));
		assertEquals("hello", Files.readString(back[0].toPath()));
		assertTrue(back[1].isDirectory());
		// The restored files share one temp parent; `deleteDir` removes it and returns true on
		// success.
		assertTrue(FileTools.deleteDir(back[0].getParentFile()));
	}

	@Test
	void macEncodingsKeepTheData() throws Exception {
		// 0x90 is the run-length marker of BinHex, so a run of it has to be escaped and come back
		// as four plain bytes.
		byte[] runs = { 0x41, (byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 0x90, 0x42 };
		File plain = dir.resolve("runs.dat").toFile();
		Files.write(plain.toPath(), runs);
		ByteArrayOutputStream hqx = new ByteArrayOutputStream();
		new BinHex().encode(plain, hqx);
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		// The decoded file takes its name from the BinHex header, so it appears as `runs.dat`
		// inside `out`.
		new BinHex().decode(new ByteArrayInputStream(hqx.toByteArray()), out, null);
		assertArrayEquals(runs, Files.readAllBytes(out.toPath().resolve("runs.dat")));

		byte[] data = new byte[150];
		Arrays.fill(data, (byte) 'm');
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		// The 150 bytes are written in two calls with a flush in between, and must come out
		// unchanged and in order.
		try (MacBinary2OutputStream mb = new MacBinary2OutputStream(decoded)) {
			mb.write(data, 0, 50);
			mb.flush();
			mb.write(data, 50, 100);
		}
		assertArrayEquals(data, decoded.toByteArray());
	}

	@Test
	void passwordCryptRoundTrips() throws Exception {
		// PWC40 needs no key exchange: the same instance crypts and decrypts.
		PwCrypt pwc = new PwCrypt(PwCrypt.Method.PWC40);
		String crypted = pwc.crypt("secret");
		assertNotEquals("secret", crypted);
		assertEquals("secret", pwc.decrypt(crypted));

		PwCrypt rsa = new PwCrypt();
		PwCrypt other = new PwCrypt();
		// Only the private key is handed over. That is enough for `other` to decrypt what `rsa`
		// crypted, while a fresh `PwCrypt` with its own key fails with `ComoException`.
		other.setParameter(IPwCrypt.Param.PRIVATEKEY, rsa.getParameter(IPwCrypt.Param.PRIVATEKEY));
		assertEquals("changeme", other.decrypt(rsa.crypt("changeme")));
		assertThrows(ComoException.class, () -> new PwCrypt().decrypt(rsa.crypt("changeme")));
	}

	@Test
	void rc4CryptTextIsReversibleAndKeyed() {
		// Both crypters use their default keys, which differ, so the same text crypts differently.
		String crypted = StringTools.cryptText("lfs-password", RC4Builder.newLfsCrypter());
		String remoteDbCrypted = StringTools.cryptText("lfs-password", RC4Builder.newRemoteDbCrypter());
		assertNotEquals(crypted, remoteDbCrypted);
		// The property replaces the RemoteDB default key. It is cleared in `finally` so later
		// crypters, including the one created below, get the default key again.
		System.setProperty("com.drasalor.remotedb.key", "site-secret");
		try {
			assertNotEquals(remoteDbCrypted, StringTools.cryptText("lfs-password", RC4Builder.newRemoteDbCrypter()));
		} finally {
			System.clearProperty("com.drasalor.remotedb.key");
		}
		RC4 rc4 = RC4Builder.newRemoteDbCrypter();
		byte[] data = "abc".getBytes(StandardCharsets.US_ASCII);
		// RC4 XORs the data with a keystream. This call crypts `data` in place, and after `reset`
		// restarts the keystream, crypting again restores "abc".
		rc4.cryptByteArrIntrinsic(data);
		rc4.reset();
		assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), rc4.cryptByteArr(data, 0, data.length));
	}

	@Test
	void stringPoolSharesEqualStringsAndDropsUnusedOnes() throws Exception {
		StringPool pool = new StringPool();
		// `new String` makes an instance distinct from the literal; the test keeps it in `first`,
		// while the 1000 other strings are referenced by nobody.
		String first = pool.checkOut(new String("a"));
		for (int i = 0; i < 1000; i++) {
			pool.checkOut(Integer.toString(i + 1000));
		}
		// Garbage collection runs at most 50 times, 20 ms apart, until the pool has dropped all
		// strings that nothing else holds.
		for (int i = 0; i < 50 && pool.size() > 1; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertEquals(1, pool.size());
		// The pool still holds the instance kept in `first` and hands out that same object for an
		// equal string.
		assertSame(first, pool.checkOut(new String("a")));
	}

	@Test
	void reflectionFindsConstructorsForBoxedSubtypeAndNullArguments() {
		// The boxed 32 has to match the int capacity constructor, and the `StringBuffer` a
		// constructor taking a supertype of it.
		assertEquals(32, Reflection.newInstance(StringBuilder.class, 32).capacity());
		assertEquals("x", Reflection.newInstance(StringBuilder.class, new StringBuffer("x")).toString());
		// With a null argument any one-parameter constructor fits; whichever is chosen, the
		// message stays null.
		assertNull(Reflection.newInstance(Exception.class, (Object) null).getMessage());
	}

	@Test
	void naturalComparatorOrdersNumbersByValue() {
		CMComparator comparator = new CMComparator(java.util.Locale.GERMAN);
		// Digit runs are compared by value, so 2 sorts before 10 even though "1" < "2" as
		// characters.
		assertTrue(comparator.compare("item2", "item10") < 0);
		assertTrue(comparator.compare("Apfel", "apfel") != 0 || comparator.compare("Apfel", "Birne") < 0);
	}

	@Test
	void stringToolsKeepEmptyItemsEntitiesAndPairs() {
		// Empty items are kept, so the result starts with the separator.
		assertEquals(",b,c", StringTools.join(Arrays.asList("", "b", "c"), ","));
		// Only one level of entities is resolved: "&amp;lt;" becomes "&lt;", not "<".
		assertEquals("&lt;b&gt;", StringTools.dequoteFromXML("&amp;lt;b&amp;gt;"));
		assertEquals(Arrays.asList(Arrays.asList("a", "1"), Arrays.asList("b", "2")),
				StringTools.stringToKeyValuePairs("a=1|b=2", "|", "=", true));
		// A negative length gives an empty string rather than an exception.
		assertEquals("", StringTools.randomString(-1));
	}
}
