package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void durationsShowAsClockForVoipAndWithUnitsForCallThrough() {
		assertEquals("00:00", ImageFileUtils.formatDuration(0).toString());
		assertEquals("01:05", ImageFileUtils.formatDuration(65).toString());
		assertEquals("59:59", TimeUtils.formatDuration(3599).toString());
		assertEquals("1:02:05", ImageFileUtils.formatDuration(3725).toString());
		assertEquals("0s", ImageFileUtils.formatCallThroughDuration(0).toString());
		assertEquals("1m 5s", ImageFileUtils.formatCallThroughDuration(65).toString());
		assertEquals("1h 0m 5s", ImageFileUtils.formatCallThroughDuration(3605).toString());
	}

	private static String spans(String text) {
		Spannable spannable = EmoticonUtils.getSmiledText(RuntimeEnvironment.getApplication(), text);
		assertEquals(text == null ? "" : text, spannable.toString());
		StringBuilder found = new StringBuilder();
		for (ImageSpan span : spannable.getSpans(0, spannable.length(), ImageSpan.class)) {
			found.append(spannable.getSpanStart(span)).append('-').append(spannable.getSpanEnd(span)).append(' ');
		}
		return found.toString().trim();
	}

	@Test
	public void emoticonCodesInTextBecomeImages() {
		assertEquals("0-2", spans(":)"));
		assertEquals("3-5 5-7 11-13", spans("hi :):( ok <3"));
		// ":)" inside ";):" is taken once, from where the first code starts
		assertEquals("0-2", spans(";):"));
		assertEquals("", spans("no codes: here ;"));
		assertEquals("", spans(null));
	}
}
