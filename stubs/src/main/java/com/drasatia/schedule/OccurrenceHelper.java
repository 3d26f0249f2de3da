/*
 * Stand-in for the content engine's occurrence helper: expands the entries of a schedule into
 * their occurrences, in date order.
 */
package com.drasatia.schedule;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import com.drasatia.domain.schedule.Occurrence;
import com.drasatia.domain.schedule.Recurrence;
import com.drasatia.domain.schedule.RecurrenceType;
import com.drasatia.domain.schedule.Schedule;

public class OccurrenceHelper {
    /** Bounds an entry that repeats with neither an until date nor a count. */
    private static final int MAX_OCCURRENCES = 500;

    public List<Occurrence> generateOccurrences(Schedule pSchedule) {
        List<Occurrence> occurrences = new ArrayList<Occurrence>();
        for (Recurrence recurrence : pSchedule.getRecurrences()) {
            int limit = recurrence.getRecurrenceType() == RecurrenceType.NONE ? 1
                        : recurrence.getCount() > 0 ? recurrence.getCount() : MAX_OCCURRENCES;
            for (int i = 0; i < limit; i++) {
                LocalDate date = next(recurrence, i * recurrence.getInterval());
                if (recurrence.getUntil() != null && date.isAfter(recurrence.getUntil())) {
                    break;
                }
                occurrences.add(new Occurrence(date, recurrence.getStartTime(), recurrence.getEndTime(),
                                               recurrence.getTimeZone()));
            }
        }
        occurrences.sort((a, b) -> a.getDate().toDateTime(a.getStartTime(), a.getTimeZone())
                                    .compareTo(b.getDate().toDateTime(b.getStartTime(), b.getTimeZone())));
        return occurrences;
    }

    private LocalDate next(Recurrence pRecurrence, int pSteps) {
        LocalDate date = pRecurrence.getDate();
        switch (pRecurrence.getRecurrenceType()) {
            case DAILY: return date.plusDays(pSteps);
            case WEEKLY: return date.plusWeeks(pSteps);
            case MONTHLY: return date.plusMonths(pSteps);
            case YEARLY: return date.plusYears(pSteps);
            default: return date;
        }
    }
}
