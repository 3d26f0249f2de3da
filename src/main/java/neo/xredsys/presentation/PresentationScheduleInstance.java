package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.Date;

/**
 * Comparable so that schedules can return their instances as a sorted set.
 */
public interface PresentationScheduleInstance extends Serializable,
                                                      Comparable<PresentationScheduleInstance> {
    /**
     * @return time when this instance starts
     */
    Date getStartDateTime();

    /**
     * @return time when this instance ends
     */
    Date getEndDateTime();
}
