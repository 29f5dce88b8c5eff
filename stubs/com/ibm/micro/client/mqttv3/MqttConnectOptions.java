// Stand-in for the old IBM MQTT v3 client's connect options (com.ibm.micro.client.mqttv3.MqttConnectOptions).
// Paho's options have the same setters (connection timeout, keep-alive, clean session), so they are used as they are.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
}
