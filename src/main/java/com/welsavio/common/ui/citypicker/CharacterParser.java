/*
 * Synchronized singleton that holds one pinyin4j output format, lowercase with no tone marks, and
 * converts text with it one character at a time.
 */
package com.welsavio.common.ui.citypicker;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {
	private static CharacterParser characterParser;
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is typed as v
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * The full pinyin of the text in lower case with no separators, e.g. 北京 gives beijing. A
	 * character with several readings takes the first; other characters are kept as they are.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null chs throws NullPointerException here; an empty string gives an empty result.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, such as a letter or
				// digit, which is then appended unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If this is thrown, pinyins stays null and the character is kept as it is.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading is used, so the result for a character with several
				// readings does not depend on context.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
