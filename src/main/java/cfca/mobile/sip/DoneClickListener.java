/*
 * Click handler for the keyboard's done button: hides the SipBox's secure keyboard, then calls its
 * clickDoneButton to report completion.
 */
package cfca.mobile.sip;

import android.view.View;

final class DoneClickListener implements View.OnClickListener{
	private BaseKeyboard keyboard;

	DoneClickListener(BaseKeyboard keyboards)	{
    	this.keyboard = keyboards;
    }

    @Override
    public final void onClick(View arg0) {
        this.keyboard.sipBox.hideSecurityKeyBoard();
        this.keyboard.sipBox.clickDoneButton();
    }
}
