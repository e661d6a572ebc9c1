/*
 * Turns emoji tokens in text into images. A static block compiles each token into a literal regex
 * tied to its drawable. addSmiles scans a Spannable with every pattern and places an ImageSpan
 * over each match, and getSmiledText wraps plain text and does the same. containsKey tests whether
 * a whole string is one token. The map is filled once when the class loads and is only read after
 * that.
 */
package com.easemob.im.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.lannovik.school.R;

/**
 * Emoji: each ee_N is the text token that stands for drawable ee_N in a message. The fields are
 * read by name (SmileUtils.class.getField("ee_5")) by the emoji panels.
 */
public class SmileUtils {

	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[害羞]";
	public static final String ee_4 = "[眨眼]";
	public static final String ee_5 = "[酷]";
	public static final String ee_6 = "[发怒]";
	public static final String ee_7 = "[流泪]";
	public static final String ee_8 = "[惊讶]";
	public static final String ee_9 = "[吐舌]";
	public static final String ee_10 = "[亲亲]";
	public static final String ee_11 = "[睡觉]";
	public static final String ee_12 = "[疑问]";
	public static final String ee_13 = "[可爱]";
	public static final String ee_14 = "[尴尬]";
	public static final String ee_15 = "[晕]";
	public static final String ee_16 = "[鼓掌]";
	public static final String ee_17 = "[点赞]";
	public static final String ee_18 = "[握手]";
	public static final String ee_19 = "[爱心]";
	public static final String ee_20 = "[心碎]";
	public static final String ee_21 = "[玫瑰]";
	public static final String ee_22 = "[蛋糕]";
	public static final String ee_23 = "[礼物]";
	public static final String ee_24 = "[太阳]";
	public static final String ee_25 = "[月亮]";
	public static final String ee_26 = "[星星]";
	public static final String ee_27 = "[咖啡]";
	public static final String ee_28 = "[西瓜]";
	public static final String ee_29 = "[足球]";
	public static final String ee_30 = "[加油]";
	public static final String ee_31 = "[再见]";
	public static final String ee_32 = "[得意]";
	public static final String ee_33 = "[委屈]";
	public static final String ee_34 = "[调皮]";
	public static final String ee_35 = "[难过]";

	/**
	 * Shared factory for the Spannable copies that getSmiledText makes.
	 */
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/**
	 * Insertion-ordered, so the patterns are tried from ee_1 through ee_35.
	 */
	private static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

	static {
		// A token is drawn as an image only if it has a line here.
		addPattern(ee_1, R.drawable.ee_1);
		addPattern(ee_2, R.drawable.ee_2);
		addPattern(ee_3, R.drawable.ee_3);
		addPattern(ee_4, R.drawable.ee_4);
		addPattern(ee_5, R.drawable.ee_5);
		addPattern(ee_6, R.drawable.ee_6);
		addPattern(ee_7, R.drawable.ee_7);
		addPattern(ee_8, R.drawable.ee_8);
		addPattern(ee_9, R.drawable.ee_9);
		addPattern(ee_10, R.drawable.ee_10);
		addPattern(ee_11, R.drawable.ee_11);
		addPattern(ee_12, R.drawable.ee_12);
		addPattern(ee_13, R.drawable.ee_13);
		addPattern(ee_14, R.drawable.ee_14);
		addPattern(ee_15, R.drawable.ee_15);
		addPattern(ee_16, R.drawable.ee_16);
		addPattern(ee_17, R.drawable.ee_17);
		addPattern(ee_18, R.drawable.ee_18);
		addPattern(ee_19, R.drawable.ee_19);
		addPattern(ee_20, R.drawable.ee_20);
		addPattern(ee_21, R.drawable.ee_21);
		addPattern(ee_22, R.drawable.ee_22);
		addPattern(ee_23, R.drawable.ee_23);
		addPattern(ee_24, R.drawable.ee_24);
		addPattern(ee_25, R.drawable.ee_25);
		addPattern(ee_26, R.drawable.ee_26);
		addPattern(ee_27, R.drawable.ee_27);
		addPattern(ee_28, R.drawable.ee_28);
		addPattern(ee_29, R.drawable.ee_29);
		addPattern(ee_30, R.drawable.ee_30);
		addPattern(ee_31, R.drawable.ee_31);
		addPattern(ee_32, R.drawable.ee_32);
		addPattern(ee_33, R.drawable.ee_33);
		addPattern(ee_34, R.drawable.ee_34);
		addPattern(ee_35, R.drawable.ee_35);
	}

	private static void addPattern(String smile, int resource) {
		// quote makes the brackets literal. Unquoted, a token would be read as a character class
		// matching any one of its characters.
		emoticons.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	/** Puts an image over every emoji token in spannable; true if it put any. */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			// Finds every token in the Spannable. "[酷][酷]" gives matches at 0–3 and 3–6, and each
			// gets its own span.
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// Image spans lying wholly inside the match are dropped before the new one is set,
				// so calling this twice on the same text does not stack spans. A span reaching
				// outside the match blocks the new span.
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end()) {
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				if (set) {
					// Becomes true as soon as one span is placed, even one that replaces an old
					// span.
					hasChanges = true;
					// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
					spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	/** The text with each emoji token shown as its image. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Makes a Spannable copy of the text, so the caller's text is left as it is.
		Spannable spannable = spannableFactory.newSpannable(text);
		addSmiles(context, spannable);
		return spannable;
	}

	/** True if key is one of the emoji tokens. */
	public static boolean containsKey(String key) {
		for (Pattern pattern : emoticons.keySet()) {
			// matches needs the whole key to be the token: "[酷]" is true, while "[酷] " and "a[酷]"
			// are false.
			if (pattern.matcher(key).matches()) {
				return true;
			}
		}
		return false;
	}
}
