/*
 * Builds and reads SIP messages as plain text. parse splits a received datagram into a start line,
 * headers and a body, while a new message is built from a start line plus set calls, and bytes
 * renders either kind back to bytes. Headers sit in a case-insensitive sorted map, so lookups
 * ignore case and headers go out in alphabetical order. Static helpers pull the user part from a
 * URI, read a quoted parameter from an authentication header, and compute the digest response.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One SIP request or response as it goes in a UDP datagram: a start line, headers and a body. */
public final class SipMessage
{
	/** Request: method, URI, version. Response: version, code, reason. */
	public final String[] start;
	/**
	 * Holds one value per header name: a repeated header keeps only its last value, and "via" and
	 * "Via" are the same key.
	 */
	final TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public String body = "";

	public SipMessage(String startLine)
	{
		// The limit of 3 keeps the spaces of a reason phrase inside the third part; for example,
		// "SIP/2.0 404 Not Found" gives SIP/2.0, 404 and Not Found.
		start = startLine.split(" ", 3);
	}

	/** Null for a datagram that is not a SIP message. */
	public static SipMessage parse(byte[] data, int length)
	{
		String text = new String(data, 0, length, StandardCharsets.UTF_8);
		// The blank line ends the headers, and a datagram without one is rejected. Everything
		// after it becomes the body, whatever Content-Length says.
		int end = text.indexOf("\r\n\r\n");
		if (end < 0)
			return null;
		String[] lines = text.substring(0, end).split("\r\n");
		SipMessage m = new SipMessage(lines[0]);
		// A response needs three parts, and a request must also have SIP/2.0 as its third part; &&
		// binds tighter than ||.
		if (m.start.length < 3 || !m.isResponse() && !"SIP/2.0".equals(m.start[2]))
			return null;
		for (int i = 1; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			// Lines with no colon, or with a colon as their first character, are skipped.
			if (colon > 0)
				m.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
		}
		m.body = text.substring(end + 4);
		return m;
	}

	public boolean isResponse()
	{
		return "SIP/2.0".equals(start[0]);
	}

	/** The status code of a response, 0 for a request. */
	public int status()
	{
		// A non-numeric code in the second part makes Integer.parseInt throw.
		return isResponse() ? Integer.parseInt(start[1]) : 0;
	}

	/** The method of a request, or of the request a response answers. */
	public String method()
	{
		// The method is whatever follows the first space of CSeq; for example, "102 INVITE" gives
		// INVITE.
		return header("CSeq").substring(header("CSeq").indexOf(' ') + 1);
	}

	public String header(String name)
	{
		return headers.get(name);
	}

	public SipMessage set(String name, String value)
	{
		headers.put(name, value);
		return this;
	}

	public String fromUser()
	{
		return user(header("From"));
	}

	public String toUser()
	{
		return user(header("To"));
	}

	/** A response to this request, carrying its dialog headers. */
	public SipMessage response(int code, String reason)
	{
		// Only these five headers are copied, as they tie the reply to this request.
		SipMessage r = new SipMessage("SIP/2.0 " + code + " " + reason);
		for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" })
			r.set(name, header(name));
		return r;
	}

	public byte[] bytes()
	{
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		set("Content-Length", String.valueOf(content.length));
		StringBuilder text = new StringBuilder(String.join(" ", start)).append("\r\n");
		for (Map.Entry<String, String> h : headers.entrySet())
			text.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		return text.append("\r\n").append(body).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The user part of a SIP URI, alone or inside a header value; null when there is none. */
	public static String user(String uri)
	{
		// Takes the text between sip: or sips: and the first @, and fails on a ; or > before the
		// @; for example, "<sip:1001@host>" gives 1001.
		Matcher m = uri == null ? null : Pattern.compile("sips?:([^@;>]+)@").matcher(uri);
		return m != null && m.find() ? m.group(1) : null;
	}

	/** A quoted parameter of an authentication header, e.g. nonce="...". */
	public static String param(String header, String name)
	{
		// name goes into the regex unquoted, so it is meant to be a plain word such as nonce or
		// realm.
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
		return m.find() ? m.group(1) : null;
	}

	/** The digest response of RFC 2617 without qop, as client and registrar both compute it. */
	public static String digest(String user, String realm, String password, String method, String uri, String nonce)
	{
		// HA1 = MD5(user:realm:password) and HA2 = MD5(method:uri), then the response is
		// MD5(HA1:nonce:HA2), each in lowercase hex.
		return md5(md5(user + ":" + realm + ":" + password) + ":" + nonce + ":" + md5(method + ":" + uri));
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform is required to provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
