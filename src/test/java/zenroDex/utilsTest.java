/*
 * These JUnit tests exercise the applet-style class utils through files under C:/aisa and its
 * lowercase spelling. A gzipped XFDL form is written to temp.bdt and expected back, unpacked, in
 * form_temp.xfdl. The save methods return 0 on success and 1 when the target folder is missing.
 * The tests share these folders, so one test's deletions or leftovers can change another's
 * outcome.
 */
package zenroDex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class utilsTest {

	/**
	 * "Бланк формы " is 12 characters but 22 UTF-8 bytes, so 400 repeats give 8800 bytes of mostly
	 * two-byte text.
	 */
	private static final String FORM = "<XFDL><button sid=\"SIGN\"/>" + repeat("Бланк формы ", 400) + "</XFDL>";

	private static String repeat(String text, int times) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < times; i++)
			result.append(text);
		return result.toString();
	}

	private static void write(String path, byte[] content) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(Paths.get(path), content);
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void gzipForm() throws IOException {
		new File("c:/aisa").mkdirs();
		// Both drive spellings are created because the tests use each, and a case-sensitive file
		// system treats them as different folders.
		new File("C:/aisa").mkdirs();
		// Closing the stream writes the gzip trailer; without it the archive would be truncated.
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream("c:/aisa/temp.bdt"))) {
			out.write(FORM.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Only init() is called, which the class-loader test below relies on for library loading.
	 */
	private static utils startedApplet() {
		utils applet = new utils();
		applet.init();
		return applet;
	}

	@Test
	void mainUnpacksMultiByteFormWhole() throws IOException {
		gzipForm();
		utils.main(new String[0]);
		assertEquals(FORM, read("C:/aisa/form_temp.xfdl"));
	}

	@Test
	void savesFormAndAttachment() throws IOException {
		new File("C:/aisa/temp_save_docs").mkdirs();
		// The name argument does not matter: the content is read back from form_temp.xfdl.
		assertEquals(0, utils.saveLocalXFDLForm("<XFDL>Форма</XFDL>", "ignored.xfdl"));
		assertEquals("<XFDL>Форма</XFDL>", read("C:/aisa/form_temp.xfdl"));
		assertEquals(0, utils.saveAttachTempFile("вложение"));
		assertEquals("вложение", read("C:/aisa/temp_save_docs/tempattach"));
	}

	@Test
	void attachmentFailsWithoutFolder() {
		// The file goes first because deleting a non-empty directory fails.
		new File("C:/aisa/temp_save_docs/tempattach").delete();
		new File("C:/aisa/temp_save_docs").delete();
		assertEquals(1, utils.saveAttachTempFile("вложение"));
	}

	@Test
	void decodeWithoutTempFileIsNull() {
		new File("c:/aisa/temp.bdt").delete();
		assertNull(utils.decodeXFDLBase64GZip(""));
	}

	@Test
	void selfCheckSavesUnpackedForm() throws IOException {
		write("C:/WebServer/Apache2.2/htdocs/xfdlToHtml/xfdlForms/lp-2-1.xfdl", "sample".getBytes(StandardCharsets.UTF_8));
		gzipForm();
		// Removing the old output makes the check prove test() wrote it again.
		new File("C:/aisa/form_temp.xfdl").delete();
		startedApplet().test();
		assertEquals(FORM, read("C:/aisa/form_temp.xfdl"));
	}

	@Test
	void listsReaders() {
		assertEquals("Reader 1;Reader 2", startedApplet().getReadersInfoAppet());
	}

	@Test
	void readersAreEmptyWithoutLibraries() throws Exception {
		// A fresh class loader has none of the libraries that init() loaded in this one.
		ClassLoader loader = new URLClassLoader(new URL[] { utils.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Object applet = loader.loadClass("zenroDex.utils").getConstructor().newInstance();
		assertEquals("", applet.getClass().getMethod("getReadersInfoAppet").invoke(applet));
	}

	@Test
	void signsWithListedReader() {
		String signed = startedApplet().createSign(FORM, "SIGN", "Reader 2");
		// Dropping 7 characters removes "</XFDL>", so the signature must follow the original body.
		assertTrue(signed.startsWith(FORM.substring(0, FORM.length() - 7)), signed);
		// (?s) lets .* span line breaks; the sid is the button's "SIGN" plus "_signature".
		assertTrue(signed.matches("(?s).*<signature sid=\"SIGN_signature\" reader=\"Reader 2\">[0-9a-f]{8}</signature></XFDL>"));
	}

	@Test
	void unlistedReaderDoesNotSign() {
		assertNull(startedApplet().createSign(FORM, "SIGN", "Reader 3"));
	}
}
