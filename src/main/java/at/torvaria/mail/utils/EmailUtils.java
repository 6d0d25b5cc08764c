package at.torvaria.mail.utils;

import at.torvaria.mail.pojo.Attachment;
import at.torvaria.mail.pojo.EmailConfiguration;
import at.torvaria.mail.pojo.EmailObject;
import at.torvaria.mail.pojo.MailBodyParth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is a wrapper for the javax.mail api.
 */
public class EmailUtils {
	/**
	 * Sends a plain text e-mail over the mail-server on localhost.
	 *
	 * @param to the recipients
	 * @param subject the subject
	 * @param message the message
	 * @param from the sender
	 * @throws MessagingException
	 */
	public static void sendEmail(String[] to, String subject, String message, String from) throws MessagingException {
		// Uses the mail server on localhost with empty credentials. Authentication is still
		// requested, as in the overload it calls.
		sendEmail(to, subject, message, from, new ArrayList<Attachment>(), "localhost", "", "");
	}

	/**
	 * Sends a plain text e-mail with attachments over the given mail-server.
	 *
	 * @param to the recipients
	 * @param subject the subject
	 * @param message the message
	 * @param from the sender
	 * @param attachments the attachments
	 * @param host the hostname of the mail server
	 * @param username the username for access to the mail-server
	 * @param password the password for access to the mail-server
	 * @throws MessagingException
	 */
	public static void sendEmail(String[] to, String subject, String message, String from, List<Attachment> attachments,
			String host, String username, String password) throws MessagingException {
		sendEmail(to, subject, message, from, attachments, host, username, password, false);
	}

	/**
	 * This method is used to send a e-mail over some mail-server.
	 *
	 * @param to the recipients
	 * @param subject the subject
	 * @param message the message
	 * @param from the sender
	 * @param attachments the attachments (will be added to the e-mail)
	 * @param host the hostname of the mail server
	 * @param username the username for access to the mail-server
	 * @param password the password for access to the mail-server
	 * @param htmlEmail whether the message is sent as text/html
	 * @throws MessagingException
	 */
	public static void sendEmail(String[] to, String subject, String message, String from, List<Attachment> attachments,
			String host, String username, String password, boolean htmlEmail) throws MessagingException {

		Properties props = new Properties();
		SMTPAuthenticator auth = new SMTPAuthenticator(username, password);

		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", "true");

		Session session = Session.getInstance(props, auth);

		// create message
		Message msg = new MimeMessage(session);
		msg.setSentDate(new Date());
		// create addressFrom object
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		// create addressTo objects
		List<Address> addresses = new ArrayList<>();
		// Null entries and entries without "@" are skipped silently. If none remain, the method
		// returns without sending and without an exception.
		for (int i = 0; i < to.length; i++) {
			if (to[i] != null && to[i].contains("@")) {
				addresses.add(new InternetAddress(to[i]));
			}
		}

		// set body
		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(message);
		if (htmlEmail) {
			// setContent replaces the text set just above, so the body is sent once, as text/html.
			messageBodyPart.setContent(message, "text/html");
		}

		// create message body with attachments
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// handle attachments
		for (Attachment attachment : attachments) {
			messageBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(attachment.getFullPath());
			messageBodyPart.setDataHandler(new DataHandler(source));
			messageBodyPart.setFileName(attachment.getName());
			multipart.addBodyPart(messageBodyPart);
		}

		msg.setContent(multipart);

		if (addresses.size() > 0) {
			Message.RecipientType recipientType = Message.RecipientType.TO;
			// With more than one recipient, this overload puts all of them in BCC and sets no TO
			// header.
			if (addresses.size() > 1) {
				recipientType = Message.RecipientType.BCC;
			}
			msg.setRecipients(recipientType, convertToArray(addresses));

			// A null subject is sent as an empty one.
			msg.setSubject((subject != null) ? subject : "");
			Transport.send(msg);
		}

	}

	/**
	 * This method is used to send a EmailObject over some mail-server.
	 *
	 * @param mail the object to send
	 * @throws MessagingException
	 */
	public static void sendEmail(EmailObject mail) throws MessagingException {

		Properties props = new Properties();
		SMTPAuthenticator auth = new SMTPAuthenticator(mail.getConfiguration().getUsername(), mail.getConfiguration().getPassword());

		props.put("mail.smtp.host", mail.getConfiguration().getHost());
		props.put("mail.smtp.auth", "true");

		Session session = Session.getInstance(props, auth);

		// create message
		Message msg = new MimeMessage(session);
		msg.setSentDate(new Date());
		// create addressFrom object
		InternetAddress addressFrom = new InternetAddress(mail.getSender().replace(",", ""));
		msg.setFrom(addressFrom);

		// create addressTo objects
		List<Address> addresses = new ArrayList<>();
		String[] tos = mail.getReceiver();
		for (int i = 0; i < tos.length; i++) {
			if (tos[i] != null && tos[i].contains("@")) {
				addresses.add(new InternetAddress(tos[i]));
			}
		}

		// Parts take precedence: when any are set, the body, the HTML flag and the attachments are
		// not used.
		if (mail.getParts().size() > 0) {
			// initiate email
			Multipart multipart = new MimeMultipart("mixed");

			for (MailBodyParth part : mail.getParts()) {
				// set body
				BodyPart messageBodyPart = new MimeBodyPart();
				// contains() also matches types with parameters such as "text/plain;
				// charset=UTF-8". "attachment" and "inline" must match exactly, and the type
				// string becomes the part's disposition.
				if (part.getType().contains("text/plain")) {
					messageBodyPart.setContent(part.getText(), part.getType());
					multipart.addBodyPart(messageBodyPart);
				} else if (part.getType().equals("attachment")
						|| part.getType().equals("inline")) {
					messageBodyPart.setDisposition(part.getType());
					DataSource source = new FileDataSource(part.getFile());
					messageBodyPart.setDataHandler(new DataHandler(source));
					messageBodyPart.setFileName(part.getFile().getName());
					multipart.addBodyPart(messageBodyPart);
				} else if (part.getType().contains("multipart/alternative")) {
					try {
						DataSource ds = new ByteArrayDataSource(part.getText(), part.getType());
						messageBodyPart.setDataHandler(new DataHandler(ds));
					} catch (IOException e) {
						e.printStackTrace();
					}
					multipart.addBodyPart(messageBodyPart);
				} else {
					messageBodyPart.setContent(part.getText(), part.getType());
					multipart.addBodyPart(messageBodyPart);
				}
			}
			msg.setContent(multipart);
		} else {
			// set body
			BodyPart messageBodyPart = new MimeBodyPart();
			String body = mail.getBody();
			if (mail.isHtmlEmail()) {
				// Line breaks and umlauts are converted only on this HTML path. Text in parts is
				// sent unchanged.
				body = insertHtmlSpecialCharacter(body);

				messageBodyPart.setContent(body, "text/html");
			} else {
				messageBodyPart.setText(body);
			}

			// create message body with attachments
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			// handle attachments
			for (Attachment attachment : mail.getAttachments()) {
				messageBodyPart = new MimeBodyPart();
				messageBodyPart.setDisposition("attachment");
				DataSource source = new FileDataSource(attachment.getFullPath());
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName(attachment.getName());
				multipart.addBodyPart(messageBodyPart);
			}
			msg.setContent(multipart);
		}

		try {
			if (addresses.size() > 0) {
				Message.RecipientType recipientType = Message.RecipientType.TO;
				// Only with several recipients and useBcc does the sender become the visible TO.
				// Otherwise all recipients are listed in TO.
				if (addresses.size() > 1 && mail.isUseBcc()) {
					// the sender is used as visible TO while the recipients go to BCC
					msg.setRecipients(Message.RecipientType.TO, new Address[] { addressFrom });
					recipientType = Message.RecipientType.BCC;
				}
				msg.setRecipients(recipientType, convertToArray(addresses));

				String subject = mail.getSubject();
				msg.setSubject((subject != null) ? subject : "");
				Transport.send(msg);
			}
		} finally {
			// remove all temp files
			for (MailBodyParth part : mail.getParts()) {
				if (part.getFile() != null) {
					part.getFile().delete();
				}
			}
		}
	}

	public static void sendMail(String from, String message, String to, String subject, EmailConfiguration mailConfig)
			throws Exception {
		EmailUtils.sendMail(null, null, from, message, to, subject, mailConfig);
	}

	public static void sendMail(String attachmentPath, String attachmentFileName, String from, String message, String to,
			String subject, EmailConfiguration mailConfig) throws Exception {
		// If the sender or receiver is null, nothing is sent and no error is raised.
		if (from != null && to != null) {
			EmailObject mail = new EmailObject();

			mail.setSender(from);

			if (attachmentPath != null && attachmentFileName != null) {
				File file = new File(attachmentPath);
				// A missing file is skipped and the mail is sent without it.
				if (file.exists()) {
					mail.getAttachments().add(new Attachment(attachmentPath, attachmentFileName));
				}
			}

			mail.setBody(message);
			// Always HTML, so the body's line breaks and umlauts are converted before sending.
			mail.setHtmlEmail(true);
			mail.setConfiguration(mailConfig);
			// The receiver is kept as one entry and not split at commas, unlike setReceiverString.
			mail.setReceiver(new String[] { to });
			mail.setSubject(subject);
			try {
				sendEmail(mail);
			} catch (Throwable ex) {
				throw new Exception("Error when sending Email!,", ex);
			}
		}

	}

	/**
	 * Keeps list order, so recipients appear in the order given.
	 */
	protected static Address[] convertToArray(List<Address> c) {
		Address[] output = new Address[c.size()];
		for (int i = 0; i < c.size(); i++) {
			output[i] = c.get(i);
		}
		return output;
	}

	/**
	 * This method decide if the given hostname should use authentication or not
	 *
	 * @param hostname the hostname of the mail server
	 * @return true if the hostname is neither null nor empty
	 */
	protected static boolean isAuthentication(String hostname) {
		if (hostname == null || hostname.equals("")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the same credentials on every request from the session.
	 */
	private static class SMTPAuthenticator extends Authenticator {
		private String username;
		private String password;

		public SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}
	
	private static String insertHtmlSpecialCharacter(String replaceString) {
		// Replace line breaks and umlauts with their HTML forms
		if (StringUtils.isNotEmpty(replaceString)) {
		    // CRLF must be replaced before LF so "a\r\nb" becomes "a<br/>b" rather than
		    // "a\r<br/>b".
		    replaceString = replaceString.replaceAll("\\r\\n", "<br/>");
			replaceString = replaceString.replaceAll("\\n", "<br/>");
			// replaceAll takes a regex, but these characters have no special meaning there, so
			// each matches itself.
			replaceString = replaceString.replaceAll("Ä", "&Auml;");
			replaceString = replaceString.replaceAll("ä", "&auml;");
			replaceString = replaceString.replaceAll("Ü", "&Uuml;");
			replaceString = replaceString.replaceAll("ü", "&uuml;");
			replaceString = replaceString.replaceAll("Ö", "&Ouml;");
			replaceString = replaceString.replaceAll("ö", "&ouml;");
			replaceString = replaceString.replaceAll("ß", "&szlig;");
		}
		return replaceString;
	}
}
