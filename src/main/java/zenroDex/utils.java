/*
 * Applet that loads four native libraries in init and offers a page three jobs: signing an XML
 * form through SignManager, listing readers through a native call, and writing text to fixed local
 * files. init sets the static flag that createSign checks and the console that createSign and
 * destroy print to, so init must run before those. Both save methods share the static xfdlContent
 * and sost. main and test read a file, unpack the gzip file c:/aisa/temp.bdt and save the result
 * with saveLocalXFDLForm.
 */
package zenroDex;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.util.zip.GZIPInputStream;

public class utils extends Applet {

	// version of the class
	private static final long serialVersionUID = 2L;

	/**
	 * Assigned only in init; destroy and the refusal branch of createSign print through it.
	 */
	private static PrintStream console;
	/**
	 * True only when all four loadLibrary calls succeed in the current init.
	 */
	private static boolean isLoadSignLibs;

	// xfdl content
	public static String xfdlContent;
	/**
	 * Result of the last save: set to 1 on entry and changed to 0 only after the content is
	 * written and the stream closed.
	 */
	public static int sost;

	@Override
	public void init() {
		super.init();
		console = System.out;
		console.printf("\n\ninit utilsApplet\n\n");

		isLoadSignLibs = false;
		System.out.println("Start loading dll-library");
		try {
			// Loaded in this order; if one fails, the later ones are skipped and the flag stays
			// false. On Windows each name maps to a file such as CMSDLL.dll.
			System.loadLibrary("xerces-c_3_1");
			System.loadLibrary("zlib1");
			System.loadLibrary("CMSDLL");
			System.loadLibrary("libSignatureForXFDL");
			isLoadSignLibs = true;
		} catch (Throwable e) {
			isLoadSignLibs = false;
			e.printStackTrace();
			System.out.println("\n!Exeption: " + e.getMessage());
		}
	}

	@Override
	public void destroy() {
		console.printf("\n\ndestroy utilsApplet\n\n");
		super.destroy();
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	/*
	 * Функция сохранения xfdl-файла с бланком на локальном пк пользователя.
	 */
	public static int saveLocalXFDLForm(String fileContent, String filePath) {
		xfdlContent = fileContent;
		sost = 1;

		System.out.printf("call saveLocalXFDLForm()");

		filePath = "C:/aisa/form_temp.xfdl";
		File saveFile = new File(filePath);

		try {
			// createNewFile returns false for an existing file without error, so an old form is
			// overwritten. A missing parent folder raises IOException and leaves sost at 1.
			saveFile.createNewFile();

			if (saveFile.canWrite()) {
				System.out.print("Запись в файл возможна");
				// Opening the stream truncates the file; close runs in finally even if the write
				// fails.
				FileOutputStream out = new FileOutputStream(saveFile);
				try {
					out.write(xfdlContent.getBytes("UTF-8"));
					out.flush();
				} finally {
					out.close();
				}
				sost = 0;
			} else {
				System.out.print("Запись в файл невозможна");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sost;
	}

	/*
	 * Функция сохранения вложений в виде таких же отдельный файлов.
	 */
	public static int saveAttachTempFile(String fileContent) {
		xfdlContent = fileContent;
		sost = 1;

		// Fixed name, so each call replaces the previous attachment.
		String filePath = "C:/aisa/temp_save_docs/tempattach";
		File saveFile = new File(filePath);

		try {
			saveFile.createNewFile();

			if (saveFile.canWrite()) {
				System.out.print("Запись в файл возможна");
				FileOutputStream out = new FileOutputStream(saveFile);
				try {
					out.write(xfdlContent.getBytes("UTF-8"));
					out.flush();
				} finally {
					out.close();
				}
				sost = 0;
			} else {
				System.out.print("Запись в файл невозможна");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sost;
	}

	public String createSign(String xfdl, String buttonName, String readerName) {
		String result = null;
		// Returns null at once when the libraries did not load.
		if (!isLoadSignLibs) {
			console.println("Невозможно подписать форму, так как не доступны требуемые библиотеки");
			return result;
		}

		try {
			SignManager signManager = new SignManager(xfdl, buttonName, readerName);
			// doPrivileged runs signManager.run with this code's permissions; run catches its own
			// failures and returns null, so a null result means signing failed.
			result = AccessController.doPrivileged(signManager);
		} catch (Exception e) {
			System.out.println("\n!Exeption: " + e.getMessage());
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public void test() {
		String fileContent = null;

		System.out.print("TEST");

		try {

			FileInputStream fs = new FileInputStream("C:/WebServer/Apache2.2/htdocs/xfdlToHtml/xfdlForms/lp-2-1.xfdl");

			byte[] byteRes = new byte[2048];
			StringBuffer bufRes = new StringBuffer();

			int bytesRead;
			while ((bytesRead = fs.read(byteRes)) != -1) {
				bufRes.append(new String(byteRes, 0, bytesRead, "UTF-8"));
			}
			fs.close();

			fileContent = bufRes.toString();

			int retVal = saveLocalXFDLForm(decodeXFDLBase64GZip(fileContent), "");

			System.out.print("\nretVal = " + retVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	native byte[] getReadersInfo();

	/**
	 * Decodes the native bytes with the platform default charset; any Throwable, including a
	 * missing native function, yields an empty string.
	 */
	public String getReadersInfoAppet() {
		try {
			return new String(getReadersInfo());
		} catch (Throwable e) {
			System.out.println("\n!Exeption: " + e.getMessage());
			e.printStackTrace();
			return "";
		}
	}

	// Unpacks the gzip-compressed local temp file; src is not used.
	public static String decodeXFDLBase64GZip(String src) {

		String result = null;

		try {

			GZIPInputStream inGzip = new GZIPInputStream(new FileInputStream("c:/aisa/temp.bdt"));

			byte[] byteRes = new byte[2048];
			ByteArrayOutputStream bufRes = new ByteArrayOutputStream();

			int bytesRead;
			// read gives decompressed bytes until it returns -1 at the end of the gzip stream; the
			// whole text is decoded as UTF-8 only afterward.
			while ((bytesRead = inGzip.read(byteRes)) != -1) {
				bufRes.write(byteRes, 0, bytesRead);
			}
			inGzip.close();

			result = new String(bufRes.toByteArray(), "UTF-8");

		} catch (Throwable e) {
			// On any failure, prints the error and returns null.
			System.out.println("\n\nError " + e.toString());
		}

		return result;
	}

	public static void main(String[] args) {

		String fileContent = null;

		try {
			FileInputStream fs = new FileInputStream("c:/aisa/temp.bdt");

			byte[] byteRes = new byte[2048];
			StringBuffer bufRes = new StringBuffer();

			int bytesRead;
			while ((bytesRead = fs.read(byteRes)) != -1) {
				bufRes.append(new String(byteRes, 0, bytesRead, "UTF-8"));
			}
			fs.close();

			fileContent = bufRes.toString();

			int retVal = saveLocalXFDLForm(decodeXFDLBase64GZip(fileContent), "");

			System.out.print("\nretVal = " + retVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
