/*
 * Subclass of ConferenceNetStateBroadcast that adds only a public no-argument constructor.
 */
package com.zennotec.conference.broadcast;

public final class ConferenceNetStateBroadcast_
    extends ConferenceNetStateBroadcast
{


    public ConferenceNetStateBroadcast_() {
    }

}
