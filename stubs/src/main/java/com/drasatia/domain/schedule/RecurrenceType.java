/*
 * Stand-in for the content engine's kind of recurrence of a schedule entry.
 */
package com.drasatia.domain.schedule;

public enum RecurrenceType {
    NONE, DAILY, WEEKLY, MONTHLY, YEARLY
}
