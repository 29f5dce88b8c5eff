// Stand-in for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3.MqttClient), which no registry serves.
// It hands every call on to the Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5).
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	/**
	 * @param serverURI   e.g. tcp://host:1883
	 * @param clientId    client id on the broker
	 * @param persistence null keeps in-flight messages in memory only
	 */
	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId,
					persistence != null ? persistence : new MemoryPersistence());
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.from(e);
		}
	}

	public void setCallback(final MqttCallback callback) {
		if (callback == null) {
			client.setCallback(null);
			return;
		}
		client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				callback.messageArrived(new MqttTopic(topic), new MqttMessage(message.getPayload()));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken(token));
			}
		});
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		try {
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.from(e);
		}
	}

	public void subscribe(String topicFilter, int qos) throws MqttException {
		try {
			client.subscribe(topicFilter, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.from(e);
		}
	}

	public void disconnect() throws MqttException {
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.from(e);
		}
	}
}
