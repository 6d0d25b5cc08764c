package at.torvaria.mail.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * This class is used to store all necessary data for a e-mail send. This
 * information is used for e-mail sending.
 */
public class EmailObject implements Serializable {

	/**
	 * Instances are Serializable, so every field type held here must be serializable too for the
	 * object to be written out.
	 */
	private static final long serialVersionUID = 3275314615626619556L;
	public static String REF = "EmailObject";
	protected EmailConfiguration configuration;
	protected String sender;
	protected String[] receiver;
	protected String body;
	protected String subject;
	protected List<Attachment> attachments;
	protected boolean htmlEmail;
	/**
	 * Starts empty because sendEmail(EmailObject) calls size() on it. A non-empty list makes the
	 * sender ignore body, htmlEmail and attachments.
	 */
	private List<MailBodyParth> parts = new ArrayList<MailBodyParth>();
	/**
	 * With more than one receiver, true sends all of them as BCC and puts the sender in TO.
	 */
	private boolean useBcc = true;

	public EmailObject() {
		// The empty receiver string becomes a one-element array holding "". sendEmail skips that
		// entry because it has no "@". The attachment list starts empty and can be added to.
		this("", "", "", "", new EmailConfiguration());
		htmlEmail = false;
	}

	public EmailObject(String from, String to, String subject, String body, EmailConfiguration config) {
		this(from, prepareReceiver(to), subject, body, new ArrayList<Attachment>(), config);
	}

	private static String[] prepareReceiver(String to) {
		if (to != null && to.indexOf(",") > -1) {
			return to.split(",");
		}
		return new String[] { to };
	}

	public EmailObject(String from, String[] to, String subject, String body, List<Attachment> attachments,
			EmailConfiguration config) {
		sender = from;
		receiver = to;
		this.subject = subject;
		this.body = body;
		this.configuration = config;
		this.attachments = attachments;
	}

	public void setReceiverString(String to) {
		receiver = prepareReceiver(to);
	}

	/**
	 * @return the configuration
	 */
	public EmailConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(EmailConfiguration configuration) {
		this.configuration = configuration;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String message) {
		body = message;
	}

	public String[] getReceiver() {
		return receiver;
	}

	public void setReceiver(String[] receiver) {
		this.receiver = receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String from) {
		sender = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * @return the htmlEmail
	 */
	public boolean isHtmlEmail() {
		return htmlEmail;
	}

	/**
	 * @param htmlEmail the htmlEmail to set
	 */
	public void setHtmlEmail(boolean htmlEmail) {
		this.htmlEmail = htmlEmail;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	/**
	 * This method give back the optional parts set for the mail, that should be
	 * send.
	 * 
	 * @return the parts
	 */
	public List<MailBodyParth> getParts() {
		return parts;
	}

	/**
	 * This method set a list of parts that should be send with the mail.
	 * 
	 * @param parts the parts to set
	 */
	public void setParts(List<MailBodyParth> parts) {
		this.parts = parts;
	}

	/**
	 * @return the useBcc
	 */
	public boolean isUseBcc() {
		return useBcc;
	}

	/**
	 * @param useBcc the useBcc to set
	 */
	public void setUseBcc(boolean useBcc) {
		this.useBcc = useBcc;
	}
}
