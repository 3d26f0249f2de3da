package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.SortedSet;

/**
 * Serializable view of a schedule that exposes its occurrences as start/end instances, returned in
 * sorted order.
 */
public interface PresentationSchedule extends Serializable {

    /**
     * Answers whether or not this schedule is recurring.
     * @return true if the schedule is recurring.
     */
    public boolean isRecurring();

    /**
     * Fetches the current effective instance of this schedule
     * @return the instance described by the schedule
     */
    public PresentationScheduleInstance getInstance();

    /**
     * Fetches all possible instances, including any repeating occurrences from the schedule
     *
     * @return A sorted collection of instances
     */
    public SortedSet<PresentationScheduleInstance> getInstances();
}
