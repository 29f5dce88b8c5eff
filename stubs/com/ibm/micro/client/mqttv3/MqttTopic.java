// Stand-in for the old IBM MQTT v3 client's topic (com.ibm.micro.client.mqttv3.MqttTopic):
// the topic a message arrived on.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {

	private final String name;

	MqttTopic(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
