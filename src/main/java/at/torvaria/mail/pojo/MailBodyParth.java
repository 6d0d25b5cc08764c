package at.torvaria.mail.pojo;

import java.io.File;
import java.io.Serializable;

/**
 * This class describes one part of the body of an e-mail. The type decides
 * whether the text or the file is sent.
 */
public class MailBodyParth implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A content type such as "text/plain", or "attachment" or "inline" for a
	 * file.
	 */
	private String type;
	/**
	 * The content of a part that is not a file.
	 */
	private String text;
	/**
	 * The file of an "attachment" or "inline" part. It is deleted after sending.
	 */
	private File file;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}
}
