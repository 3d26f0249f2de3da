/*
 * Stand-in for the content engine's schedule value: its entries (recurrences), read from a stored
 * {"recurrences":[...]}.
 */
package com.drasatia.domain.schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Recurrence> mRecurrences = new ArrayList<Recurrence>();

    public static Schedule read(JsonNode pStored) {
        Schedule schedule = new Schedule();
        for (JsonNode recurrence : pStored.path("recurrences")) {
            schedule.mRecurrences.add(new Recurrence(recurrence));
        }
        return schedule;
    }

    public List<Recurrence> getRecurrences() {
        return mRecurrences;
    }
}
