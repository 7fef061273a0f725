/*
 * Broadcast receiver whose onReceive ignores every intent, so a received broadcast has no effect.
 */
package com.zennotec.conference.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class ConferenceNetStateBroadcast
    extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
