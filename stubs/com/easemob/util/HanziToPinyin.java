/*
 * Stand-in for the Easemob SDK's HanziToPinyin (no registry serves it), backed by pinyin4j:
 * each Han character becomes a PINYIN token whose target is its upper-case pinyin without tone
 * (张 -> ZHANG); each run of other characters becomes one token whose target is the text itself.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = pinyin(c);
			if (pinyin == null) {
				other.append(c);
				continue;
			}
			flush(tokens, other);
			tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
		}
		flush(tokens, other);
		return tokens;
	}

	/** The first reading of a Han character, or null for any other character. */
	private synchronized String pinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void flush(ArrayList<Token> tokens, StringBuilder other) {
		if (other.length() == 0) {
			return;
		}
		String text = other.toString();
		boolean latin = true;
		for (int i = 0; i < text.length(); i++) {
			latin &= text.charAt(i) < 0x80;
		}
		tokens.add(new Token(latin ? Token.LATIN : Token.UNKNOWN, text, text));
		other.setLength(0);
	}
}
