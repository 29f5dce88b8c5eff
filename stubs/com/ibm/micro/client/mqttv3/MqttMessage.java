// Stand-in for the old IBM MQTT v3 client's message (com.ibm.micro.client.mqttv3.MqttMessage).
// Made by MqttClient from the payload of a Paho message; toString() gives the payload as text.
package com.ibm.micro.client.mqttv3;

import java.nio.charset.Charset;

public class MqttMessage {

	private final byte[] payload;

	MqttMessage(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return new String(payload, Charset.forName("UTF-8"));
	}
}
