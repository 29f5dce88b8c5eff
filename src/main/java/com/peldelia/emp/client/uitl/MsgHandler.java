/*
 * Handler that packs one key/value pair into a Bundle on a new Message and sends it to itself. The
 * static sengMsg and recv helpers use the fixed keys MSG_STR and MSG_INT, so sender and receiver
 * agree on them.
 */
package com.peldelia.emp.client.uitl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MsgHandler extends Handler {
    static final String KEY_MSG_STR = "MSG_STR";
    static final String KEY_MSG_INT = "MSG_INT";

    @Override
    public void handleMessage(Message msg) {
        // Does nothing beyond the base class; a subclass must override it to consume the messages.
        super.handleMessage(msg);
    }

    public void sendString(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        sendBundle(bundle);
    }

    public void sendArrayInt(String key, int[] value) {
        Bundle bundle = new Bundle();
        bundle.putIntArray(key, value);
        sendBundle(bundle);
    }

    public void sendArrayString(String key, String[] value) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(key, value);
        sendBundle(bundle);
    }

    public void sendInt(String key, int value) {
        Bundle data = new Bundle();
        data.putInt(key, value);
        sendBundle(data);
    }

    private void sendBundle(Bundle data) {
        // The what field stays 0 for every message, so receivers tell them apart only by bundle
        // keys.
        Message msg = new Message();
        msg.setData(data);
        sendMessage(msg);
    }

    public static void sengMsg(MsgHandler msgHandler, String strMsg) {
        msgHandler.sendString(KEY_MSG_STR, strMsg);
    }

    public static void sengMsg(MsgHandler msgHandler, int iMsg) {
        msgHandler.sendInt(KEY_MSG_INT, iMsg);
    }

    /**
     * Returns null for a message sent with an int, since that bundle has no MSG_STR entry.
     */
    public static String recvMsg(Message msg) {
        return msg.getData().getString(KEY_MSG_STR);
    }

    /**
     * def is returned when MSG_INT is absent, for example in a string message.
     */
    public static int recvInt(Message msg, int def) {
        return msg.getData().getInt(KEY_MSG_INT, def);
    }
}
