// Stand-in for the old IBM MQTT v3 client's callback interface (com.ibm.micro.client.mqttv3.MqttCallback).
// MqttClient adapts Paho's callback to this one.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

	void connectionLost(Throwable cause);

	void deliveryComplete(MqttDeliveryToken token);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;
}
