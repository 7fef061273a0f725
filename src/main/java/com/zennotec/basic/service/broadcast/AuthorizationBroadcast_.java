/*
 * Final subclass adding nothing, so it handles intents as AuthorizationBroadcast does.
 */
package com.zennotec.basic.service.broadcast;

public final class AuthorizationBroadcast_ extends AuthorizationBroadcast {
}
