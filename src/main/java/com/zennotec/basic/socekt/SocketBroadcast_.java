/*
 * Final subclass adding nothing; it handles intents as SocketBroadcast does.
 */
package com.zennotec.basic.socekt;

public final class SocketBroadcast_ extends SocketBroadcast {
}
