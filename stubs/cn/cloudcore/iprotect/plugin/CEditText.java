// Stand-in for the CloudCore secure input field (cn.cloudcore.iprotect.plugin.CEditText), which no registry
// serves. An EditText that masks what is typed and keeps it; getValue gives it back when its length is
// within the min/max length, else "" with the reason in lastError(). The vendor's encryption (keyed by
// setHashRandom and the time stamp) is not rebuilt: the value is given back as typed.
package cn.cloudcore.iprotect.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

public class CEditText extends EditText {

	private short minLength = 0;
	private short maxLength = Short.MAX_VALUE;
	private String hashRandom;
	private String lastError = "";

	public CEditText(Context context) {
		super(context);
	}

	public void initialize(CEditTextAttrSet attrs) {
		minLength = attrs.minLength;
		if (attrs.softkbdType == 1) {
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (attrs.softkbdType == 2) {
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		setTransformationMethod(new MaskTransformation(attrs.maskChar));
	}

	public void clear() {
		setText("");
		lastError = "";
	}

	/** Key material of the vendor's encryption; kept, not used. */
	public void setHashRandom(String hashRandom) {
		this.hashRandom = hashRandom;
	}

	public void setMaxLength(short maxLength) {
		this.maxLength = maxLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(Math.max(0, (int) maxLength)) });
	}

	public void setMinLength(short minLength) {
		this.minLength = minLength;
	}

	/**
	 * @param timeStamp time stamp of the vendor's encryption (not used)
	 * @return what was typed, or "" if its length is out of bounds (see lastError)
	 */
	public String getValue(String timeStamp) {
		String value = getText().toString();
		if (value.length() < minLength) {
			lastError = "输入长度不能少于" + minLength + "位";
			return "";
		}
		if (value.length() > maxLength) {
			lastError = "输入长度不能多于" + maxLength + "位";
			return "";
		}
		lastError = "";
		return value;
	}

	/** Why the last getValue gave "" (empty if it did not). */
	public String lastError() {
		return lastError;
	}

	/** Shows each character as the mask character. */
	private static class MaskTransformation implements TransformationMethod {

		private final char mask;

		MaskTransformation(char mask) {
			this.mask = mask;
		}

		@Override
		public CharSequence getTransformation(final CharSequence source, View view) {
			return new CharSequence() {
				@Override
				public int length() {
					return source.length();
				}

				@Override
				public char charAt(int index) {
					return mask;
				}

				@Override
				public CharSequence subSequence(int start, int end) {
					char[] chars = new char[end - start];
					Arrays.fill(chars, mask);
					return new String(chars);
				}

				@Override
				public String toString() {
					return subSequence(0, length()).toString();
				}
			};
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
		}
	}
}
