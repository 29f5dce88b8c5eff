// Stand-in for the old IBM MQTT v3 client's delivery token (com.ibm.micro.client.mqttv3.MqttDeliveryToken).
// It wraps the Paho token of a delivered message.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {

	private final IMqttDeliveryToken token;

	MqttDeliveryToken(IMqttDeliveryToken token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return String.valueOf(token);
	}
}
