// Stand-in for the zpSDK Bluetooth receipt printer (zpSDK.zpSDK.zpBluetoothPrinter), which no registry
// serves. There is no printer here: connect() fails, and the drawing calls have nothing to draw on.
package zpSDK.zpSDK;

import android.content.Context;

public class zpBluetoothPrinter {

	public zpBluetoothPrinter(Context context) {
	}

	/** @return false: no printer can be reached */
	public boolean connect(String macAddress) {
		return false;
	}

	public void disconnect() {
	}

	public void pageSetup(int pageWidth, int pageHeight) {
	}

	public void Write(byte[] data) {
	}

	public void drawText(int x, int y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
	}

	public void drawQrCode(int x, int y, String text, int rotate, int ver, int lel) {
	}

	public void print(int horizontal, int skip) {
	}
}
