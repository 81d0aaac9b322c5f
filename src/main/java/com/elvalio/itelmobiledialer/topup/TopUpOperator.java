/*
 * Immutable code-and-name pair. toString returns the name, so adapters show the name while
 * requests send the code.
 */
package com.elvalio.itelmobiledialer.topup;

/**
 * A code and name the top-up server offers: an operator, and in the same form a country or a
 * service. Spinners show the name.
 */
final class TopUpOperator {
	TopUpOperator(final String code, final String name) {
		this.code = code;
		this.name = name;
	}
	String getCode() {
		return code;
	}
	String getName() {
		return name;
	}
	@Override
	public final String toString() {
		return name;
	}
	private final String code;
	private final String name;
}
