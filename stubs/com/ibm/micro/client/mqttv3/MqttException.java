// Stand-in for the old IBM MQTT v3 client's exception (com.ibm.micro.client.mqttv3.MqttException).
// It carries the Paho exception it was made from as its cause.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	MqttException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	static MqttException from(org.eclipse.paho.client.mqttv3.MqttException e) {
		if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
			return new MqttSecurityException(e);
		}
		return new MqttException(e);
	}
}
