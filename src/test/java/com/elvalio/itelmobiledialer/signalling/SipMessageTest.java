package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The SIP wire format the core and the server share: what parses, and what is dropped as not SIP. */
public class SipMessageTest
{
	private static SipMessage parse(String text)
	{
		return SipMessage.parse(text.getBytes(), text.length());
	}

	@Test
	public void aMessageReadsBackAsWritten()
	{
		SipMessage m = new SipMessage("INVITE sip:60123456702@127.0.0.1 SIP/2.0").set("From", "<sip:60111111111@127.0.0.1>;tag=1")
				.set("To", "<sip:60123456702@127.0.0.1>").set("Call-ID", "c1").set("CSeq", "7 INVITE");
		m.body = "v=0\r\n";
		byte[] data = m.bytes();
		SipMessage read = SipMessage.parse(data, data.length);
		assertEquals("60111111111 60123456702 INVITE c1 5 v=0\r\n", read.fromUser() + " " + read.toUser() + " " + read.method() + " "
				+ read.header("call-id") + " " + read.header("Content-Length") + " " + read.body);
		SipMessage busy = parse(new String(read.response(486, "Busy Here").bytes()));
		assertEquals(486, busy.status());
		assertEquals("INVITE", busy.method());
	}

	@Test
	public void whatIsNotSipIsDropped()
	{
		String headers = "From: <sip:a@h>\r\nTo: <sip:b@h>\r\nCall-ID: c\r\nCSeq: 1 INVITE\r\n\r\n";
		assertNull(parse("hello"));
		assertNull(parse("INVITE sip:b@h HTTP/1.1\r\n" + headers));
		assertNull(parse("SIP/2.0 99 Odd\r\n" + headers));
		assertNull(parse("BYE sip:b@h SIP/2.0\r\n" + headers));
		assertNull(parse("INVITE sip:b@h SIP/2.0\r\nno colon\r\n" + headers));
		assertNull(parse("INVITE sip:b@h SIP/2.0\r\n" + headers.replace("Call-ID: c\r\n", "")));
	}
}
