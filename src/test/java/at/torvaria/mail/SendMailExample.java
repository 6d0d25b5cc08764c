package at.torvaria.mail;

import at.torvaria.mail.pojo.EmailConfiguration;
import at.torvaria.mail.utils.EmailUtils;

import java.io.File;

/**
 * Sends one HTML mail with a file over the mail-server on localhost. The
 * arguments are sender, receiver, subject, text and the path of the file; the
 * sender logs in with its own address as username and password.
 */
public class SendMailExample {

	public static void main(String[] args) throws Exception {
		EmailConfiguration config = new EmailConfiguration();
		config.setHost("localhost");
		config.setUsername(args[0]);
		config.setPassword(args[0]);
		File file = new File(args[4]);
		EmailUtils.sendMail(file.getPath(), file.getName(), args[0], args[3], args[1], args[2], config);
	}
}
