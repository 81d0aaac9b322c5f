/*
 * Scans the text from left to right and, at each position, tries the emoticons in list order. The
 * first whose code starts there gets an ImageSpan over its characters, and the scan jumps past it.
 * A null text gives an empty Spannable, and addEmoticons makes the same call.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the emoticon codes in a text as their pictures. emoticons is the list the emoticon pad
 * offers, in its order.
 */
public final class EmoticonUtils {
	public static final List emoticons = new ArrayList(Arrays.asList(new Emoticon(":)", R.drawable.emo_smile),
			new Emoticon(":(", R.drawable.emo_sad), new Emoticon(";)", R.drawable.emo_wink),
			new Emoticon(":D", R.drawable.emo_laugh), new Emoticon(":P", R.drawable.emo_tongue),
			new Emoticon(":O", R.drawable.emo_surprised), new Emoticon(":*", R.drawable.emo_kiss),
			new Emoticon("<3", R.drawable.emo_heart)));

	private EmoticonUtils() {
	}

	public static Spannable getSmiledText(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		for (int i = 0; i < spannable.length(); i++) {
			for (Object item : emoticons) {
				Emoticon emoticon = (Emoticon) item;
				if (text.startsWith(emoticon.text, i)) {
					spannable.setSpan(new ImageSpan(context, emoticon.imageResource), i, i + emoticon.text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Minus one because the loop's i++ follows; for example, ":)" found at 4 spans
					// 4 to 6, and the scan resumes at 6.
					i += emoticon.text.length() - 1;
					break;
				}
			}
		}
		return spannable;
	}

	public static Spannable addEmoticons(Context context, String text) {
		return getSmiledText(context, text);
	}
}
