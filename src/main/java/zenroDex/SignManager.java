/*
 * Wraps one signing request (XML text, a button reference and a reader name) as a
 * PrivilegedAction, so a caller can run the native signing routine through
 * AccessController.doPrivileged. run encodes the XML as UTF-8, hands it with the two strings to
 * the native method and decodes the returned bytes as UTF-8.
 */
package zenroDex;

import java.security.PrivilegedAction;

class SignManager implements PrivilegedAction<String> {

	private String xmlData = null;
	private String buttonRef = null;
	private String readerName = null;

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	public String getButtonRef() {
		return buttonRef;
	}

	public void setButtonRef(String buttonRef) {
		this.buttonRef = buttonRef;
	}

	public String getReaderName() {
		return readerName;
	}

	public void setReaderName(String readerName) {
		this.readerName = readerName;
	}

	public SignManager(String xfdl, String buttonRef, String readerName) {
		xmlData = xfdl;
		this.buttonRef = buttonRef;
		this.readerName = readerName;
	}

	@Override
	public String run() {
		String resultXFDL = null;

		try {
			// Any Throwable here, such as a NullPointerException from a null xmlData or null
			// native result, or an UnsatisfiedLinkError, is caught below and makes run return
			// null.
			resultXFDL = new String(callNativeSignFunc(xmlData.getBytes("UTF-8"), buttonRef, readerName), "UTF-8");
		} catch (Throwable e) {
			System.out.println("\n!Exeption: " + e.getMessage());
			e.printStackTrace();
			resultXFDL = null;
		}

		return resultXFDL;
	}

	/**
	 * Bound by the JVM to a function in a native library that must already be loaded.
	 */
	native byte[] callNativeSignFunc(byte[] xfdlBytes, String buttonRef, String readerName);
}
