/*
 * Checks that an EmailObject splits its comma-separated receiver string into an array, splits it
 * again after setReceiverString, and lists the receivers in braces in toString. It also checks
 * that Java serialization round-trips the object with its configuration, attachment and body part.
 * The round trip works only because EmailConfiguration, Attachment and MailBodyParth declare
 * Serializable; a field that is not serializable would make writeObject throw.
 */
package at.torvaria.mail.pojo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class EmailObjectTest {

	@Test
	void describesAMailAndSurvivesSerialization() throws Exception {
		EmailConfiguration config = new EmailConfiguration();
		config.setHost("mail.example.com");
		EmailObject mail = new EmailObject("alice@example.com", "bob@example.com,carol@example.com", "Hi", "Hello",
				config);
		// The two addresses come from splitting the constructor's receiver string at the comma,
		// which has no spaces around it.
		assertArrayEquals(new String[] { "bob@example.com", "carol@example.com" }, mail.getReceiver());
		mail.setReceiverString("dave@example.com");
		assertArrayEquals(new String[] { "dave@example.com" }, mail.getReceiver());
		// The expected text puts each field on its own line with a two-space indent, in the order
		// receiver, sender, subject.
		assertTrue(mail.toString()
				.contains("\n  receiver={dave@example.com}\n  sender=alice@example.com\n  subject=Hi\n"));

		mail.getAttachments().add(new Attachment("/tmp/r.txt", "report.txt"));
		MailBodyParth part = new MailBodyParth();
		part.setType("inline");
		part.setFile(new File("/tmp/i.png"));
		mail.getParts().add(part);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Try-with-resources closes the stream, so every byte is flushed before toByteArray is
		// read.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(mail);
		}
		EmailObject copy = (EmailObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject();
		assertEquals("mail.example.com", copy.getConfiguration().getHost());
		assertEquals("report.txt", copy.getAttachments().get(0).getName());
		// File equality compares paths, so this passes even though no such file exists.
		assertEquals(new File("/tmp/i.png"), copy.getParts().get(0).getFile());
	}
}
