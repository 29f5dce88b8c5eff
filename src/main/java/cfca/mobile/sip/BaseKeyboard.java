/*
 * Builds the shared parts of an on-screen password keyboard for a SipBox field and handles its key
 * presses. buildKeyboardLayout creates the RelativeLayout and its background. addActionButtons and
 * addCancelButton then add the delete, done and cancel controls, createKeyButton makes character
 * keys, and subclasses supply createContainer. A key press puts the character into the SipBox,
 * masks the previous character with an asterisk and starts a MaskTimer, whose thread later
 * replaces the whole text with asterisks on the UI thread. Images come from classpath resources
 * under /picture, and the activity and all sizes are fields that must be set before the builders
 * run.
 */
package cfca.mobile.sip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class BaseKeyboard {
    /**
     * Host activity; every view, the audio service and the display metrics come from it, so it
     * must be set before any builder runs.
     */
    Activity activity;
    /**
     * Pixel size of the background view; keyboardWidth is also the width of the cancel strip.
     */
    int keyboardWidth;
    int keyboardHeight;
    /**
     * wideKeyWidth sizes the delete icon in mode 0 of addActionButtons, narrowKeyWidth in mode 1.
     */
    int wideKeyWidth;
    int narrowKeyWidth;
    /**
     * Widths of the cancel button for addCancelButton modes 0 and 1.
     */
    int cancelKeyWidth;
    int cancelKeyWidthAlt;
    int keyHeight;
    int rowSpacing;
    int columnSpacing;
    /**
     * The constructor creates it empty, and nothing in this class adds to it.
     */
    List<Button> keyButtons;
    Button doneButton;
    ImageButton deleteButton;
    /**
     * Never assigned here; attachTouchFeedback compares views against it to choose the grey
     * action-key images.
     */
    ImageButton confirmButton;
    SipBox sipBox;
    /**
     * Timer of the last key press; the next press cancels it before starting a replacement, so
     * only the newest timer masks.
     */
    MaskTimer maskTimer;
    /**
     * Pixel gaps; smallGap is the top and bottom margin of the cancel row in mode 1.
     */
    int smallGap = 2;
    int largeGap = 4;
    RelativeLayout keyboardLayout;
    /**
     * Both sizes go to setTextSize, so they are in scaled pixels.
     */
    int doneTextSize = 1;
    int keyTextSize = 3;

    /**
     * Keyed by resource path, so every view that loads the same path shares one Drawable instance.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap();

    BaseKeyboard() {
        this.keyButtons = new ArrayList();
    }

    abstract RelativeLayout createContainer();

    /**
     * Replaces keyboardLayout with a fresh layout, so call it before addCancelButton, which adds
     * its views to this field.
     */
    final RelativeLayout buildKeyboardLayout()
    {
        this.keyboardLayout = new RelativeLayout(this.activity);
        View keyBgView = new View(this.activity);
        // The copy constructor keeps the keyboardWidth by keyboardHeight size with zero margins.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(this.keyboardWidth, this.keyboardHeight));

        // ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT pin the background to the bottom-left corner.
        bgParams.addRule(12);
        bgParams.addRule(9);

        keyBgView.setBackgroundDrawable(loadDrawable("/picture/cfca_keyboardbg.png"));

        this.keyboardLayout.addView(keyBgView, bgParams);

        return this.keyboardLayout;
    }

    /**
     * Decodes a path through readDrawable on its first request and returns the cached object on
     * later requests.
     */
    final Drawable loadDrawable(String paramString)
    {
        if (this.drawableCache.get(paramString) == null) {
            this.drawableCache.put(paramString, readDrawable(paramString));
        }
        return (Drawable)this.drawableCache.get(paramString);
    }

    /**
     * The leading slash makes the path absolute on the classpath, resolved through SipBox's class.
     * Each call decodes a new bitmap. A failure to close the stream is only logged, and the
     * drawable is still returned.
     */
    static Drawable readDrawable(String paramString)
    {
        InputStream localInputStream = SipBox.class.getResourceAsStream(paramString);
        Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(localBitmap);
        try {
            localInputStream.close();
        } catch (IOException localIOException) {
            Log.e("cfca_sip", "关闭流出错:readImageDrawable():" + localIOException.getMessage(), localIOException);
        }
        return localBitmapDrawable;
    }

    /**
     * Mode 0 scales the delete icon to 70% of wideKeyWidth and mode 1 to 35% of narrowKeyWidth,
     * keeping the aspect ratio. Any other value leaves the target width 0, which
     * createScaledBitmap rejects.
     */
    final void addActionButtons(int paramInt)
    {
        this.deleteButton = new ImageButton(this.activity);
        // Fixed ids 100, 101 and 102 identify the delete, done and cancel buttons.
        this.deleteButton.setId(100);
        this.deleteButton.setBackgroundDrawable(readDrawable("/picture/cfca_grey.png"));

        InputStream localInputStream = SipBox.class.getResourceAsStream("/picture/cfca_delbtn.png");
        Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
        float f1 = localBitmap.getWidth();
        float f2 = localBitmap.getHeight();
        float f3 = 0.0F;
        switch (paramInt) {
            case 0:
                f3 = this.wideKeyWidth * 0.7F;
                break;
            case 1:
                f3 = this.narrowKeyWidth * 0.35F;
                break;
        }

        // Height follows the aspect ratio: a 40x30 icon with wideKeyWidth 100 gives a width of 70
        // and a height of 70/40*30 = 52.5, truncated to 52.
        float f4 = f3 / f1 * f2;
        Bitmap localBitmap2 = Bitmap.createScaledBitmap(localBitmap, Float.valueOf(f3).intValue(), Float.valueOf(f4).intValue(), true);
        try
        {
            localInputStream.close();
        } catch (IOException localIOException) {
            Log.e("cfca_sip", "关闭流出错setDelButtonImage()：" + localIOException.getMessage(), localIOException);
        }
        this.deleteButton.setImageBitmap(localBitmap2);

        this.doneButton = new Button(this.activity);
        this.doneButton.setTextSize(this.doneTextSize);
        this.doneButton.setText("完成");
        this.doneButton.setId(101);
        // -1 is opaque white as an ARGB int.
        this.doneButton.setTextColor(-1);
        this.doneButton.setBackgroundDrawable(readDrawable("/picture/cfca_grey.png"));
        // Style 1 is Typeface.BOLD.
        this.doneButton.setTypeface(null, 1);

        this.deleteButton.setPadding(0, 0, 0, 0);
        this.doneButton.setPadding(0, 0, 0, 0);

        // The touch listener only swaps images and returns false, so this click listener still
        // fires.
        this.doneButton.setOnClickListener(new DoneClickListener(this));
        attachTouchFeedback(this.doneButton);

        this.deleteButton.setOnClickListener(new DeleteClickListener(this));

        attachTouchFeedback(this.deleteButton);
    }

    /**
     * paramChar is both the label and the text inserted on click, and paramInt becomes the view
     * id. Touch feedback is not attached here; attachTouchFeedback adds it separately.
     */
    Button createKeyButton(char paramChar, int paramInt)
    {
        Button localButton = new Button(this.activity);
        localButton.setText(new StringBuilder(String.valueOf(paramChar)).toString());
        localButton.setId(paramInt);
        localButton.setTextSize(this.keyTextSize);
        // -16777216 is 0xFF000000, opaque black.
        localButton.setTextColor(-16777216);
        final BaseKeyboard keyboard = this;
        localButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView)
            {
                Editable localEditable = keyboard.sipBox.getText();
                // Presses past getPasswordMaxLength are ignored entirely, including recordInput.
                if (localEditable.length() < keyboard.sipBox.getPasswordMaxLength()) {
                    if (keyboard.maskTimer != null) {
                        // Stops the previous timer from masking while this key's character is
                        // shown; its thread still sleeps out its full delay.
                        keyboard.maskTimer.cancel(false);
                    }
                    // recordInput receives the real character before the displayed text is changed
                    // to asterisks.
                    keyboard.sipBox.recordInput(false, ((Button)paramView).getText().toString());
                    int i = keyboard.sipBox.getSelectionStart();
                    // Masks the character just before the cursor and inserts the new one in clear:
                    // text **a with the cursor at 3 and key b becomes *** and then ***b.
                    if (i > 0) {
                        localEditable.replace(i - 1, i, "*");
                    }
                    localEditable.insert(i, ((Button)paramView).getText().toString());
                    // keyboard.new binds the inner MaskTimer to this keyboard, and the fresh timer
                    // gets the full 1.5 s.
                    keyboard.maskTimer = keyboard.new MaskTimer();
                    keyboard.maskTimer.start();
                }
            }
        });
        localButton.setBackgroundDrawable(loadDrawable("/picture/cfca_keybtnbg.png"));
        localButton.setTypeface(null, 1);
        localButton.setPadding(0, 0, 0, 0);
        return localButton;
    }

    /**
     * Mode 0 places the row above the view with id 991, and mode 1 places it above id 992 with
     * smallGap margins. Any other mode leaves the button params null, so the later addRule throws.
     * The full-width strip is added first so the right-aligned button draws over it.
     */
    final void addCancelButton(int paramInt)
    {
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.keyboardWidth, this.keyHeight);
        switch (paramInt) {
            case 0:
                localLayoutParams.addRule(2, 991);
                break;
            case 1:
                localLayoutParams.setMargins(0, this.smallGap, 0, this.smallGap);
                localLayoutParams.addRule(2, 992);

                break;
        }
        // ALIGN_PARENT_RIGHT; because its width is keyboardWidth, the strip spans the whole row.
        localLayoutParams.addRule(11);

        View localView = new View(this.activity);
        localView.setBackgroundDrawable(loadDrawable("/picture/cfca_cancelkeybg.png"));
        this.keyboardLayout.addView(localView, localLayoutParams);
        RelativeLayout.LayoutParams localLayoutParams2 = null;
        switch (paramInt) {
            case 0:
                localLayoutParams2 = new RelativeLayout.LayoutParams(this.cancelKeyWidth, this.keyHeight);
                localLayoutParams2.addRule(2, 991);
                break;
            case 1:
                localLayoutParams2 = new RelativeLayout.LayoutParams(this.cancelKeyWidthAlt, this.keyHeight);
                localLayoutParams2.setMargins(0, this.smallGap, 0, this.smallGap);
                localLayoutParams2.addRule(2, 992);
                break;
        }
        localLayoutParams2.addRule(11);

        Button localButton = new Button(this.activity);
        localButton.setId(102);
        localButton.setBackgroundDrawable(loadDrawable("/picture/cfca_cancelkey.png"));
        final Button localButton2 = localButton;
        final BaseKeyboard keyboard = this;
        localButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView)
            {
                keyboard.sipBox.hideSecurityKeyBoard();
            }
        });
        // Action 0 is ACTION_DOWN (click sound and pressed image), and 1 ACTION_UP and 3
        // ACTION_CANCEL restore the normal image. Returning false lets the click listener hide the
        // keyboard.
        localButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                switch (paramMotionEvent.getAction()) {
                    case 0:
                        keyboard.playClickSound();
                        localButton2.setBackgroundDrawable(keyboard.loadDrawable("/picture/cfca_cancelkey_pressed.png"));
                        break;
                    case 1:
                        localButton2.setBackgroundDrawable(keyboard.loadDrawable("/picture/cfca_cancelkey.png"));
                        break;
                    case 3:
                        localButton2.setBackgroundDrawable(keyboard.loadDrawable("/picture/cfca_cancelkey.png"));
                }

                return false;
            }
        });
        this.keyboardLayout.addView(localButton, localLayoutParams2);
    }

    /**
     * Replaces any touch listener already on the view. Delete, done and confirm buttons switch
     * between the key_down and grey images, and every other view switches between the key
     * background images. Images are read through readDrawable on each event, bypassing the cache.
     */
    public final void attachTouchFeedback(View paramView)
    {
        final View keyView = paramView;
        final BaseKeyboard keyboard = this;
        paramView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                switch (paramMotionEvent.getAction()) {
                    case 0:
                        keyboard.playClickSound();
                        keyView.setBackgroundDrawable(keyboard.readDrawable((keyboard.deleteButton == keyView) || (keyboard.doneButton == keyView) || (keyboard.confirmButton == keyView) ? "/picture/cfca_key_down.png" : "/picture/cfca_keybtnbg_pressed.png"));

                        break;
                    case 1:
                        keyView.setBackgroundDrawable(keyboard.readDrawable((keyboard.deleteButton == keyView) || (keyboard.doneButton == keyView) || (keyboard.confirmButton == keyView) ? "/picture/cfca_grey.png" : "/picture/cfca_keybtnbg.png"));

                        break;
                    case 3:
                        keyView.setBackgroundDrawable(keyboard.readDrawable((keyboard.deleteButton == keyView) || (keyboard.doneButton == keyView) || (keyboard.confirmButton == keyView) ? "/picture/cfca_grey.png" : "/picture/cfca_keybtnbg.png"));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Plays the standard key-press sound effect (FX_KEYPRESS_STANDARD) at volume 0.3 through the
     * audio system service.
     */
    final void playClickSound()
    {
        AudioManager localAudioManager = (AudioManager)this.activity.getSystemService("audio");
        localAudioManager.playSoundEffect(5, 0.3F);
    }

    /**
     * Grows a pixel text size from 3 while the measured bounds of paramString stay within
     * paramInt1/paramFloat wide and paramInt2/paramFloat tall, then converts pixels to scaled
     * pixels. The empty initial Rect lets the loop run at least once. For example, ending at 30 px
     * with scaledDensity 2.0 returns 15.
     */
    final int computeFontSize(int paramInt1, int paramInt2, String paramString, float paramFloat)
    {
        Display localDisplay = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        float f = localDisplayMetrics.scaledDensity;
        int i = 3;
        Rect localRect = new Rect();
        Paint localPaint = new Paint();
        // -top is the text height above the baseline, because getTextBounds gives a negative top
        // for text above it.
        while ((-localRect.top <= paramInt2 / paramFloat) && (localRect.right <= paramInt1 / paramFloat)) {
            localPaint.setTextSize(i);
            localPaint.getTextBounds(paramString, 0, paramString.length(), localRect);
            i++;
        }
        i--;
        return (int)(i / f);
    }

    /**
     * Returns the default display width in pixels.
     */
    public final int getDisplayWidth()
    {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

        return this.activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Returns {0,1,...,9}; slot 0 keeps its default of zero, so each index maps to itself.
     */
    public static int[] createDigitIndex() {
        int[] arrayOfInt = new int[10];
        arrayOfInt[1] = 1;
        arrayOfInt[2] = 2;
        arrayOfInt[3] = 3;
        arrayOfInt[4] = 4;
        arrayOfInt[5] = 5;
        arrayOfInt[6] = 6;
        arrayOfInt[7] = 7;
        arrayOfInt[8] = 8;
        arrayOfInt[9] = 9;
        return arrayOfInt;
    }

    // Masks the typed characters with asterisks 1.5 s after the last key press, unless cancelled.
    final class MaskTimer extends Thread {
        /**
         * Outer keyboard, read by the Runnable posted to the UI thread.
         */
        private BaseKeyboard keyboard;
        /**
         * Cleared by cancel and checked only once, after the sleep.
         */
        private boolean active;

        MaskTimer() {
            super();
            this.active = true;
            this.keyboard = BaseKeyboard.this;
        }

        /**
         * Only clears active; the sleeping thread is not interrupted, so run still wakes and then
         * skips masking.
         */
        final void cancel(boolean paramBoolean) {
            this.active = false;
        }

        @Override
        public final void run() {
            try {
                // An interrupt ends the sleep early and falls through to the active check.
                Thread.sleep(1500L);
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }

            // The SipBox text may only be changed on the UI thread, hence runOnUiThread.
            if (this.active) {
                this.keyboard.activity.runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public final void run() {
                                Editable localEditable = keyboard.sipBox.getText();
                                // A text ending in * is already masked; otherwise every character
                                // becomes *, so ***b becomes ****.
                                if (!localEditable.toString().endsWith("*")) {
                                    StringBuffer localStringBuffer = new StringBuffer();
                                    for (int i = 0; i < localEditable.length(); ++i) {
                                        localStringBuffer.append("*");
                                    }
                                    keyboard.sipBox.setText(localStringBuffer.toString());
                                }
                                // 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD. The
                                // cursor then moves to the end so the next key appends.
                                keyboard.sipBox.setInputType(129);
                                keyboard.sipBox.setSelection(keyboard.sipBox.getText().length());
                            }
                        });
            }
        }
    }
}
