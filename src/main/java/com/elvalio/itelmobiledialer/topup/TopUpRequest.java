/*
 * Formats each request to the top-up server as one string and writes it through the session's
 * static write. Every field, starting with the request name, is followed by the delimiter. The
 * overloads differ only in the name and the fields they send.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * The requests to the top-up server: a name, the session id and the fields, each followed by the
 * delimiter, then the terminator.
 */
final class TopUpRequest {
	/** Asks for the countries. */
	static void send(final String sessionId, final String delimiter) {
		// For example, with delimiter "|" and session id "s1", this writes "COUNTRIES|s1|"
		// followed by the terminator.
		TopUpSession.write(join(delimiter, "COUNTRIES", sessionId) + TopUpSession.TERMINATOR);
	}
	/** Asks for a country's operators and services. */
	static void send(final String sessionId, final String countryCode, final String delimiter) {
		TopUpSession.write(join(delimiter, "OPERATORS", sessionId, countryCode) + TopUpSession.TERMINATOR);
	}
	/** Asks the state of the given top-ups. */
	static void send(final String sessionId, final String[] ids, final String delimiter) {
		// The ids follow the session id in the same form; an empty array sends just STATUS and the
		// session id.
		TopUpSession.write(join(delimiter, "STATUS", sessionId) + join(delimiter, ids) + TopUpSession.TERMINATOR);
	}
	/** Asks the price of a service for a number. */
	static void send(final String sessionId, final String operatorCode, final String mobile, final String serviceCode, final String delimiter) {
		TopUpSession.write(join(delimiter, "PRICE", sessionId, operatorCode, mobile, serviceCode) + TopUpSession.TERMINATOR);
	}
	/** Submits a top-up; the last field comes with its delimiter and the terminator. */
	static void send(final String sessionId, final String operatorCode, final String mobile, final String serviceCode, final String delimiter, final String last) {
		// No terminator is added here: the caller's last string must carry the final field, its
		// delimiter and the terminator.
		TopUpSession.write(join(delimiter, "TOPUP", sessionId, operatorCode, mobile, serviceCode) + last);
	}
	private static String join(final String delimiter, final String... fields) {
		StringBuilder b = new StringBuilder();
		for (String field : fields) {
			// The delimiter follows every field, so there is always a trailing one before the
			// terminator.
			b.append(field).append(delimiter);
		}
		return b.toString();
	}
}
