package at.torvaria.mail.pojo;

import java.io.Serializable;

/**
 * This class describes a file that is added to an e-mail.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The path of the file that is read.
	 */
	private String fullPath;
	/**
	 * The file name shown in the e-mail.
	 */
	private String name;

	/**
	 * @param fullPath the path of the file that is read
	 * @param name the file name shown in the e-mail
	 */
	public Attachment(String fullPath, String name) {
		this.fullPath = fullPath;
		this.name = name;
	}

	/**
	 * @return the fullPath
	 */
	public String getFullPath() {
		return fullPath;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
