/*
 * Broadcast receiver whose onReceive takes no action on any intent delivered to it.
 */
package com.zennotec.basic.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class AuthorizationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
