/*
 * Maps each character to a pinyin initial: it encodes the character in GB2312, joins the two bytes
 * into one code, and finds the LETTER_START range that holds that code. getGbCode returns -1 and
 * convert returns 0 for anything outside those ranges, and getSelling then keeps the original
 * character. One shared instance is created when the class loads.
 */
package com.peldelia.emp.client.core.slider;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音，供侧边栏字母排序使用。
 * GB2312 一级汉字（B0A1-D7F9）按拼音排列，按各声母首字的区位码分段即可得到每个字的拼音首字母。
 * getSelling 把每个一级汉字换成其拼音首字母（小写），其他字符（英文字母、数字、二级汉字等）原样保留，
 * 例如 "张三" 得到 "zs"，"Tom" 得到 "Tom"。
 */
public class CharacterParser {

	/** 各首字母第一个汉字的 GB2312 编码，最后一项为一级汉字区的结束（不含） */
	private static final int[] LETTER_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE,
			0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
			0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	/** 与 LETTER_START 对应的首字母（拼音没有 i、u、v 开头的音节） */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 取一个汉字的 GB2312 编码，非 GB2312 汉字返回 -1
	 */
	private int getGbCode(char ch) {
		// ASCII returns early without encoding. Other characters GB2312 cannot handle are caught
		// either by the length check below or by the range check in convert.
		if (ch < 0x80) {
			return -1;
		}
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length != 2) {
				return -1;
			}
			// Putting the first byte high and the second low gives the same four-hex-digit form
			// the table uses.
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	/**
	 * 单个汉字的拼音首字母，不是一级汉字时返回 0
	 */
	private char convert(char ch) {
		int code = getGbCode(ch);
		// -1 is below the first start, so non-GB2312 characters also return 0 here; the upper
		// bound is exclusive.
		if (code < LETTER_START[0] || code >= LETTER_START[LETTER_START.length - 1]) {
			return 0;
		}
		// Scanning down from the last letter returns the first start that is not above code, which
		// is the range holding it. The extra final LETTER_START entry serves only as the end bound
		// and has no letter.
		for (int i = LETTERS.length - 1; i >= 0; i--) {
			if (code >= LETTER_START[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}

	/**
	 * 把字符串中的一级汉字换成拼音首字母，其余字符不变
	 * 
	 * @param chs
	 *            名称
	 * @return 拼音串，chs 为 null 时返回空串
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(chs.length());
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			char letter = convert(ch);
			// 0 marks "no initial", so the original character is appended in its place.
			buffer.append(letter != 0 ? letter : ch);
		}
		return buffer.toString();
	}
}
