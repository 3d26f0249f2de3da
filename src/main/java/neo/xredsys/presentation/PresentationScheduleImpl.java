/*
 * Wraps a Schedule and turns its generated occurrences into presentation instances with concrete
 * start and end dates. getInstances builds them on its first call and keeps the unmodifiable
 * sorted result in a field. getInstance reads the earliest element of that set. isRecurring looks
 * only at the schedule's recurrence list. Occurrences come from the occurrence helper of the
 * presentation loader bound to the current thread, so the first getInstances call depends on that
 * loader.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.schedule.Occurrence;
import com.drasatia.domain.schedule.Recurrence;
import com.drasatia.domain.schedule.RecurrenceType;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class PresentationScheduleImpl implements PresentationSchedule {

    private final Schedule mSchedule;
    /**
     * Null until the first getInstances call and never rebuilt after, so later changes to the
     * schedule are not reflected; not transient, so it is serialized with the object.
     */
    private SortedSet<PresentationScheduleInstance> mInstances;

    public PresentationScheduleImpl(Schedule pSchedule) {
        mSchedule = pSchedule;
    }

    public boolean isRecurring() {
        List<Recurrence> recurrences = mSchedule.getRecurrences();

        if (recurrences.isEmpty()) {
            return false;
        }

        // One recurrence counts as recurring only if its type is not NONE; two or more always
        // count as recurring, whatever their types.
        if (recurrences.size() == 1) {
            Recurrence recurrence = recurrences.get(0);
            return recurrence.getRecurrenceType() != RecurrenceType.NONE;
        }

        return true;
    }

    public PresentationScheduleInstance getInstance() {
        SortedSet<PresentationScheduleInstance> instances = getInstances();
        // Null for an empty set; otherwise the smallest by compareTo, i.e. the earliest start,
        // with ties going to the earliest end.
        return instances.isEmpty() ? null : instances.first();
    }


    public SortedSet<PresentationScheduleInstance> getInstances() {
        if (mInstances == null) {
            List<Occurrence> occurrences =
                ThreadLocalPresentationLoader.getPresentationLoader()
                    .getOccurrenceHelper().generateOccurrences(mSchedule);

            // The TreeSet orders by compareTo, so two occurrences with identical start and end
            // collapse into one instance.
            SortedSet<PresentationScheduleInstance> instances = new TreeSet<PresentationScheduleInstance>();
            for (Occurrence occurrence : occurrences) {
                // Start and end both combine the occurrence's date with a time in the occurrence's
                // own time zone.
                Date startDateTime =
                    occurrence.getDate().toDateTime(occurrence.getStartTime(), occurrence.getTimeZone()).toDate();

                Date endDateTime =
                    occurrence.getDate().toDateTime(occurrence.getEndTime(), occurrence.getTimeZone()).toDate();
                instances.add(new PresentationScheduleInstanceImpl(startDateTime, endDateTime));
            }

            // Wrapped so callers cannot alter the cached set shared by later calls.
            mInstances = Collections.unmodifiableSortedSet(instances);
        }

        return mInstances;
    }
}
