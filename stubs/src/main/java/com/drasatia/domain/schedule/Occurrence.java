/*
 * Stand-in for the content engine's occurrence of a schedule: one date with start and end time in
 * a time zone.
 */
package com.drasatia.domain.schedule;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class Occurrence {
    private final LocalDate mDate;
    private final LocalTime mStartTime;
    private final LocalTime mEndTime;
    private final DateTimeZone mTimeZone;

    public Occurrence(LocalDate pDate, LocalTime pStartTime, LocalTime pEndTime, DateTimeZone pTimeZone) {
        mDate = pDate;
        mStartTime = pStartTime;
        mEndTime = pEndTime;
        mTimeZone = pTimeZone;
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
}
