/*
 * Repairs text whose UTF-8 bytes were read as one char per byte: it packs the chars back into
 * bytes and decodes them strictly as UTF-8.
 */
package com.peldelia.emp.client.uitl;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 编码转换
 */
public class Transcode {

	/**
	 * HTTP 头按 ISO-8859-1 逐字节读出，其中的 UTF-8 中文会成为乱码；此处按 UTF-8 重新解码。
	 * 已是 Unicode 字符或不是合法 UTF-8 时原样返回。
	 */
	public static String Utf8ToUnicode(String str) {
		if (str == null) {
			return null;
		}
		byte[] bytes = new byte[str.length()];
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 0xFF) {
				return str;
			}
			bytes[i] = (byte) c;
		}
		try {
			// The UTF-8 bytes E4 B8 AD of 中, read as three chars, pack back into those same bytes
			// and decode to 中. REPORT makes a bad sequence throw instead of turning into a
			// replacement character.
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return str;
		}
	}
}
