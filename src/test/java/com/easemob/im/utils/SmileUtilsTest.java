package com.easemob.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.lannovik.school.R;

/** Emoji tokens in text become images of the drawable with the field's name. */
@RunWith(RobolectricTestRunner.class)
public class SmileUtilsTest {

	@Test
	public void tokensBecomeTheirImages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The emoji panel reads the token by the drawable's name.
		String first = (String) SmileUtils.class.getField("ee_1").get(null);
		String last = (String) SmileUtils.class.getField("ee_35").get(null);
		// Layout: "早" at 0, first at 1, "好" after it, then last twice back to back. "[没有]" is not
		// a token, so three spans are expected.
		String text = "早" + first + "好" + last + last + "[没有]";

		Spannable smiled = SmileUtils.getSmiledText(context, text);
		// Spans are set over the tokens; the text itself is unchanged.
		assertEquals(text, smiled.toString());
		ImageSpan[] spans = smiled.getSpans(0, smiled.length(), ImageSpan.class);
		assertEquals(3, spans.length);
		int[][] expected = {
				{ 1, 1 + first.length(), R.drawable.ee_1 },
				{ 2 + first.length(), 2 + first.length() + last.length(), R.drawable.ee_35 },
				{ 2 + first.length() + last.length(), 2 + first.length() + 2 * last.length(), R.drawable.ee_35 } };
		for (int[] e : expected) {
			ImageSpan[] at = smiled.getSpans(e[0], e[1], ImageSpan.class);
			assertEquals(1, at.length);
			ImageSpan span = at[0];
			assertEquals(e[0], smiled.getSpanStart(span));
			assertEquals(e[1], smiled.getSpanEnd(span));
			assertEquals(e[2], shadowOf(span.getDrawable()).getCreatedFromResId());
		}

		// A token is a key (the delete key removes it whole); other text is not.
		assertTrue(SmileUtils.containsKey(last));
		assertFalse(SmileUtils.containsKey("[没有]"));
	}
}
