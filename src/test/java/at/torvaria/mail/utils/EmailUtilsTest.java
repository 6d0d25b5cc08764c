package at.torvaria.mail.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.torvaria.mail.pojo.Attachment;
import at.torvaria.mail.pojo.EmailConfiguration;
import at.torvaria.mail.pojo.EmailObject;
import at.torvaria.mail.pojo.MailBodyParth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends through the library to a GreenMail server on 127.0.0.1:25 and reads
 * back what it received.
 */
class EmailUtilsTest {
	/**
	 * Shared by tests that send to one receiver.
	 */
	private static final String[] TO_BOB = { "bob@example.com" };
	/**
	 * Shared and mutable, so adding to it would carry attachments into other tests.
	 */
	private static final List<Attachment> NO_FILES = new ArrayList<>();

	/**
	 * JUnit creates this directory before each test and deletes it afterwards, and the file helper
	 * writes into it.
	 */
	@TempDir
	Path dir;
	private GreenMail greenMail;

	@BeforeEach
	void startServer() {
		greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		greenMail.start();
		// Registers the login alice with password secret, so config("secret") logs in and
		// config("wrong") is rejected.
		greenMail.setUser("alice@example.com", "alice", "secret");
	}

	@AfterEach
	void stopServer() {
		greenMail.stop();
	}

	@Test
	void plainMailOverTheLocalServer() throws Exception {
		// Authentication is switched off because this overload receives no credentials.
		greenMail.getUserManager().setAuthRequired(false);
		EmailUtils.sendEmail(TO_BOB, "Hi", "Hello Bob", "alice@example.com");

		MimeMessage mail = single();
		assertEquals("bob@example.com", mail.getHeader("To", null));
		// Even a plain mail without files is expected to arrive as a multipart whose first part is
		// the text.
		BodyPart body = parts(mail).getBodyPart(0);
		assertTrue(body.isMimeType("text/plain"));
		assertEquals("Hello Bob", body.getContent());
	}

	@Test
	void plainMailWithFilesLogsInWithTheGivenCredentials() throws Exception {
		List<Attachment> files = Arrays.asList(new Attachment(file("r.txt", "numbers").getPath(), "report.txt"));
		EmailUtils.sendEmail(TO_BOB, "Report", "see file", "alice@example.com", files, "127.0.0.1", "alice", "secret");

		MimeMultipart parts = parts(single());
		assertEquals(2, parts.getCount());
		assertEquals("see file", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		assertEquals("numbers", GreenMailUtil.getBody(parts.getBodyPart(1)));

		// With a wrong password, this overload is expected to let AuthenticationFailedException
		// through unwrapped.
		assertThrows(AuthenticationFailedException.class, () -> EmailUtils.sendEmail(TO_BOB, "Report", "see file",
				"alice@example.com", files, "127.0.0.1", "alice", "wrong"));
	}

	@Test
	void htmlMailGoesOnceToTheValidRecipientsInBcc() throws Exception {
		// The entry "no address" and the null entry must be dropped, and only the two valid
		// addresses receive the mail.
		String[] to = { "bob@b.example", "no address", null, "carol@c.example" };
		// The null subject and the trailing true, which asks for HTML, are the cases checked
		// below.
		EmailUtils.sendEmail(to, null, "<b>Hi</b>", "alice@example.com", NO_FILES, "127.0.0.1", "alice", "secret", true);

		assertEquals(1, inbox("bob@b.example"));
		assertEquals(1, inbox("carol@c.example"));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		// Receivers go only into Bcc, so the message has no To header.
		assertNull(mail.getHeader("To"));
		// A null subject arrives as an empty subject.
		assertEquals("", mail.getSubject());
		MimeMultipart parts = parts(mail);
		assertEquals(1, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>Hi</b>", parts.getBodyPart(0).getContent());

		// Two copies are stored already, one per receiver's inbox. This call has no valid address,
		// so it must neither throw nor add a copy.
		EmailUtils.sendEmail(new String[] { "nobody", null }, "x", "x", "alice@example.com", NO_FILES, "127.0.0.1",
				"alice", "secret", true);
		assertEquals(2, greenMail.getReceivedMessages().length);
	}

	@Test
	void emailObjectBodyIsConvertedToHtmlAndGoesToBccWithTheSenderInTo() throws Exception {
		// The sender's display name contains a comma, which the test expects to be removed in both
		// From and To.
		EmailObject mail = new EmailObject("Smith, Alice <alice@example.com>", "bob@b.example,carol@c.example",
				"Report", "Zeile 1\r\nÄä\nÜüÖöß", config("secret"));
		mail.setHtmlEmail(true);
		mail.getAttachments().add(new Attachment(file("r.txt", "numbers").getPath(), "report.txt"));
		EmailUtils.sendEmail(mail);

		assertEquals(1, inbox("bob@b.example"));
		assertEquals(1, inbox("carol@c.example"));
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Smith Alice <alice@example.com>", received.getHeader("From", null));
		// With Bcc on by default, the sender itself stands in To while the receivers get the mail
		// as Bcc.
		assertEquals("Smith Alice <alice@example.com>", received.getHeader("To", null));
		MimeMultipart parts = parts(received);
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("Zeile 1<br/>&Auml;&auml;<br/>&Uuml;&uuml;&Ouml;&ouml;&szlig;", parts.getBodyPart(0).getContent());
		assertEquals("attachment", parts.getBodyPart(1).getDisposition());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	void emailObjectWithoutBccOrHtmlListsAllInToAndKeepsTheBody() throws Exception {
		EmailObject mail = new EmailObject("alice@example.com", "bob@b.example,carol@c.example", "Plain", "a\nb",
				config("secret"));
		// Without Bcc, all receivers are listed in To, joined by a comma and a space.
		mail.setUseBcc(false);
		EmailUtils.sendEmail(mail);

		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("bob@b.example, carol@c.example", received.getHeader("To", null));
		BodyPart body = parts(received).getBodyPart(0);
		assertTrue(body.isMimeType("text/plain"));
		// A mail that is not HTML keeps its newlines, with no <br/> conversion.
		assertFalse(((String) body.getContent()).contains("<br/>"));
	}

	@Test
	void partsAreSentByTypeInsteadOfTheBodyAndTheirFilesDeleted() throws Exception {
		File attached = file("a.txt", "A");
		File inline = file("i.txt", "I");
		// The raw text uses the boundary b1 named in the part's type, so it is expected to parse
		// as a nested multipart with two children.
		String alternative = "--b1\r\nContent-Type: text/plain\r\n\r\nplain\r\n"
				+ "--b1\r\nContent-Type: text/html\r\n\r\n<p>html</p>\r\n--b1--\r\n";
		// The body and the attachment u.txt must both be ignored, because the parts replace them,
		// which is why exactly five parts arrive.
		EmailObject mail = new EmailObject("alice@example.com", "bob@example.com", "Parts", "unused", config("secret"));
		mail.setHtmlEmail(true);
		mail.getAttachments().add(new Attachment(file("u.txt", "U").getPath(), "unused.txt"));
		// The parts keep their order: charset text, attached file, inline file, nested
		// alternative, then HTML.
		mail.setParts(Arrays.asList(part("text/plain; charset=UTF-8", "Grüße\nä", null),
				part("attachment", null, attached), part("inline", null, inline),
				part("multipart/alternative; boundary=b1", alternative, null), part("text/html", "<p>x</p>", null)));
		EmailUtils.sendEmail(mail);

		MimeMultipart parts = parts(single());
		assertEquals(5, parts.getCount());
		// Text parts keep their newline even though the mail is marked HTML.
		assertEquals("Grüße\nä", parts.getBodyPart(0).getContent());
		assertEquals("attachment", parts.getBodyPart(1).getDisposition());
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		assertEquals("inline", parts.getBodyPart(2).getDisposition());
		assertEquals("i.txt", parts.getBodyPart(2).getFileName());
		assertEquals(2, ((MimeMultipart) parts.getBodyPart(3).getContent()).getCount());
		assertTrue(parts.getBodyPart(4).isMimeType("text/html"));
		assertEquals("<p>x</p>", parts.getBodyPart(4).getContent());
		// Files of attachment and inline parts are expected to be deleted after sending.
		assertFalse(attached.exists());
		assertFalse(inline.exists());
	}

	@Test
	void sendMailSendsOneHtmlMailAndSkipsNullSenderOrReceiver() throws Exception {
		EmailUtils.sendMail("alice@example.com", "a\nb", "bob@example.com", "Hi", config("secret"));
		// A null sender or a null receiver is skipped without an exception, so single() still
		// finds one message.
		EmailUtils.sendMail(null, "a\nb", "bob@example.com", "Hi", config("secret"));
		EmailUtils.sendMail("alice@example.com", "a\nb", null, "Hi", config("secret"));

		MimeMultipart parts = parts(single());
		assertEquals(1, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		// sendMail always sends HTML, converting the newline into <br/>.
		assertEquals("a<br/>b", parts.getBodyPart(0).getContent());
	}

	@Test
	void sendMailWithFileLeavesOutAMissingFileAndWrapsFailures() throws Exception {
		String path = file("r.txt", "numbers").getPath();
		EmailUtils.sendMail(path, "report.txt", "alice@example.com", "see file", "bob@example.com", "Hi",
				config("secret"));
		// A path that does not exist still sends the mail, only without the file part, so it has
		// one part.
		EmailUtils.sendMail(dir.resolve("missing.txt").toString(), "report.txt", "alice@example.com", "no file",
				"bob@example.com", "Hi", config("secret"));

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		assertEquals("report.txt", parts(received[0]).getBodyPart(1).getFileName());
		assertEquals(1, parts(received[1]).getCount());

		// This overload wraps the failure in a plain Exception with a fixed message and keeps
		// AuthenticationFailedException as the cause.
		Exception failure = assertThrows(Exception.class, () -> EmailUtils.sendMail(path, "report.txt",
				"alice@example.com", "x", "bob@example.com", "Hi", config("wrong")));
		assertEquals("Error when sending Email!,", failure.getMessage());
		assertInstanceOf(AuthenticationFailedException.class, failure.getCause());
	}

	private MimeMessage single() {
		// Fails the test unless exactly one stored copy exists.
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		return received[0];
	}

	private int inbox(String email) throws Exception {
		// A null user means the address never got a mailbox, which counts as zero messages.
		GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
		return user == null ? 0 : greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}

	private static MimeMultipart parts(MimeMessage mail) throws Exception {
		// Every mail these tests send is expected to be multipart; any other content would fail
		// this cast.
		return (MimeMultipart) mail.getContent();
	}

	/**
	 * Host and user are fixed, and the password chosen by each test decides whether login
	 * succeeds.
	 */
	private static EmailConfiguration config(String password) {
		EmailConfiguration config = new EmailConfiguration();
		config.setHost("127.0.0.1");
		config.setUsername("alice");
		config.setPassword(password);
		return config;
	}

	private static MailBodyParth part(String type, String text, File file) {
		MailBodyParth part = new MailBodyParth();
		part.setType(type);
		part.setText(text);
		part.setFile(file);
		return part;
	}

	/**
	 * Writes the content as UTF-8 into the temporary directory, replacing a file of the same name,
	 * and returns it as a File.
	 */
	private File file(String name, String content) throws Exception {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toFile();
	}
}
