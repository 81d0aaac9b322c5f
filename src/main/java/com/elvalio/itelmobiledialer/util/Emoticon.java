/*
 * An immutable pair: the typed code and the drawable resource that EmoticonUtils puts in its
 * place.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * An emoticon: the code typed in text and the picture shown for it.
 */
public final class Emoticon {
	public final String text;
	public final int imageResource;

	Emoticon(String text, int imageResource) {
		this.text = text;
		this.imageResource = imageResource;
	}
}
