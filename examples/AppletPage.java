import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import zenroDex.utils;

// Does the web page's and the Java plug-in's part: creates the applet, starts it, makes one call, ends it.
public class AppletPage {

	static String text(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		utils applet = new utils();
		applet.init();
		applet.start();
		switch (args[0]) {
		case "readers":
			System.out.println(applet.getReadersInfoAppet());
			break;
		case "sign":
			System.out.println(applet.createSign(text(args[1]), args[2], args[3]));
			break;
		case "save":
			System.out.println(utils.saveLocalXFDLForm(text(args[1]), args[1]));
			break;
		case "attach":
			System.out.println(utils.saveAttachTempFile(text(args[1])));
			break;
		case "test":
			applet.test();
			break;
		}
		applet.stop();
		applet.destroy();
	}
}
