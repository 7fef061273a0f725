/*
 * Subclass of AuthorizationService with a static intent(context) that returns a builder for
 * intents aimed at AuthorizationService_, the class then started as the service.
 */
package com.zennotec.basic.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AuthorizationService_
        extends AuthorizationService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, AuthorizationService_.class);
        }

    }

}
