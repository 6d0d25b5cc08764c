package at.torvaria.mail.pojo;

import java.io.Serializable;

/**
 * This class holds the access data of the mail-server an EmailObject is sent
 * over.
 */
public class EmailConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The hostname of the mail server.
	 */
	private String host;
	/**
	 * The username for access to the mail-server.
	 */
	private String username;
	/**
	 * The password for access to the mail-server.
	 */
	private String password;

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
