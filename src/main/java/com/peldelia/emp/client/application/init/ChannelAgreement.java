/*
 * Negotiates a secure channel with the server: it generates an RSA key pair, sends the public
 * modulus and exponent to the app's "/mobile/shake" endpoint, and hands the reply to an
 * AgreementKeyCallBack along with the same RSA object and a ChannelAgreementProcessor. Any failure
 * while building or sending the request is reported to the listener as code 9999.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.AgreementKeyCallBack;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.crypto.RSA;

import org.json.JSONObject;

public class ChannelAgreement implements Runnable {

    private ProgressListener listener;

    public ChannelAgreement(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            RSA rsa = new RSA();
            rsa.generateKeys();
            String mod = rsa.getPubModulus();
            String exp = rsa.getPubExponent();

            JSONObject json = new JSONObject();
            json.put("funcId", "InitHttpCrypto");
            JSONObject data = new JSONObject();
            data.put("publicKeyMod", mod);
            data.put("publicKeyExp", exp);
            // The key parts sit under "data" next to funcId "InitHttpCrypto", and the whole object
            // is flattened to one line before it becomes the "data" request parameter.
            json.put("data", data);

            ClientConfig config = ConfigManager.getClientConfig();
            String url = config.getAppUrl() + "/mobile/shake";
            HttpTask http = new HttpTask(listener.getContext(), url);
            http.addParam("data", JsonUtil.toOneLineString(json));

            ChannelAgreementProcessor processor = new ChannelAgreementProcessor(listener);
            // The callback gets the RSA instance that produced the sent public key, so the key
            // pair is still reachable when the reply is handled.
            http.request(new AgreementKeyCallBack(rsa, processor, listener));
        } catch (Exception e) {
            Log.e("ChannelAgreement", "安全通道协商处理错误", e);
            // Passing this runnable lets the default branch in InitHandler remove it from the
            // handler queue.
            listener.sendAndroidMsg(9999, this);
        }
    }
}
