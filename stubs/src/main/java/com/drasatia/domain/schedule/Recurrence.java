/*
 * Stand-in for the content engine's schedule entry: a first date with start and end time in a
 * time zone, repeated by its recurrence type every interval until a date or for a count, read
 * from a stored {"date":"2024-06-01", "start":"18:00", "end":"20:00", "timeZone":"Europe/Oslo",
 * "type":"WEEKLY", "interval":1, "until":"2024-06-29", "count":4}.
 */
package com.drasatia.domain.schedule;

import java.io.Serializable;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import com.fasterxml.jackson.databind.JsonNode;

public class Recurrence implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LocalDate mDate;
    private final LocalTime mStartTime;
    private final LocalTime mEndTime;
    private final DateTimeZone mTimeZone;
    private final RecurrenceType mRecurrenceType;
    private final int mInterval;
    private final LocalDate mUntil;
    private final int mCount;

    Recurrence(JsonNode pStored) {
        mDate = LocalDate.parse(pStored.path("date").asText());
        mStartTime = LocalTime.parse(pStored.path("start").asText("00:00"));
        mEndTime = pStored.hasNonNull("end") ? LocalTime.parse(pStored.path("end").asText()) : mStartTime;
        mTimeZone = pStored.hasNonNull("timeZone") ? DateTimeZone.forID(pStored.path("timeZone").asText())
                                                   : DateTimeZone.getDefault();
        mRecurrenceType = RecurrenceType.valueOf(pStored.path("type").asText("NONE"));
        mInterval = Math.max(1, pStored.path("interval").asInt(1));
        mUntil = pStored.hasNonNull("until") ? LocalDate.parse(pStored.path("until").asText()) : null;
        mCount = pStored.path("count").asInt(0);
    }

    public RecurrenceType getRecurrenceType() {
        return mRecurrenceType;
    }

    public LocalDate getDate() {
        return mDate;
    }

    public LocalTime getStartTime() {
        return mStartTime;
    }

    public LocalTime getEndTime() {
        return mEndTime;
    }

    public DateTimeZone getTimeZone() {
        return mTimeZone;
    }

    public int getInterval() {
        return mInterval;
    }

    /** The last date an occurrence may fall on, or null. */
    public LocalDate getUntil() {
        return mUntil;
    }

    /** The number of occurrences, or 0 when not limited by a count. */
    public int getCount() {
        return mCount;
    }
}
