/*
 * Orders participants by getTitleGroup, highest first.
 */
package com.zennotec.conference.model;

import com.zennotec.meet.model.Participant;

import java.util.Comparator;

public class ParticipantSort  implements Comparator<Participant> {

    @Override
    public int compare(Participant participant1, Participant participant2  ) {
        //根据身份降序
   return   participant2.getTitleGroup()-participant1.getTitleGroup();

    }
}
