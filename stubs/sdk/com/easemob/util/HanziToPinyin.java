// Stand-in for the chat SDK's pinyin helper (com.easemob.util.HanziToPinyin): splits a text into
// tokens, each Chinese character becoming a token whose target is its pinyin in capitals
// (through pinyin4j), each run of Latin letters and digits and each other character a token of itself.
package com.easemob.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Splits text into tokens in one pass: runs of ASCII letters and digits become one token, flushed
 * at any other character or at the end; whitespace is dropped; any other character yields its
 * first pinyin reading or itself. Token holds only target, unlike the SDK's Token, which also has
 * a type and a source.
 */
public class HanziToPinyin {
    public static class Token {
        public String target;

        public Token(String target) {
            this.target = target;
        }
    }

    private static HanziToPinyin instance;

    private final HanyuPinyinOutputFormat format;

    private HanziToPinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(latin.toString()));
                latin.setLength(0);
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            String source = String.valueOf(c);
            if (pinyin != null && pinyin.length > 0) {
                tokens.add(new Token(pinyin[0]));
            } else {
                tokens.add(new Token(source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(latin.toString()));
        }
        return tokens;
    }
}
