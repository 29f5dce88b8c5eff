// Stand-in for the old IBM MQTT v3 client's security exception (com.ibm.micro.client.mqttv3.MqttSecurityException):
// thrown when the broker refuses the client (bad id, user name or password).
package com.ibm.micro.client.mqttv3;

public class MqttSecurityException extends MqttException {

	private static final long serialVersionUID = 1L;

	MqttSecurityException(Throwable cause) {
		super(cause);
	}
}
