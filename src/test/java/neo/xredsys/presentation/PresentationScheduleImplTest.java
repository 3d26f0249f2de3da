/*
 * Checks that PresentationScheduleImpl counts a schedule as recurring when it has more than one
 * recurrence entry, or a single entry whose type repeats, and that it turns the occurrences
 * generated for a schedule into sorted instances without duplicates. Schedules are built from JSON
 * through Schedule.read. Occurrences come from a helper bound to a thread-local presentation
 * loader, which the @After method unbinds after every test.
 */
package neo.xredsys.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;

import com.drasatia.domain.schedule.Occurrence;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.presentation.Fakes;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.schedule.OccurrenceHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

/** PresentationScheduleImpl: recurring or not, and the instances built from the occurrences. */
public class PresentationScheduleImplTest
{
    /**
     * Builds a schedule with one recurrence entry per given type, each with the same date, times,
     * zone, interval 1 and count 2; with no types the recurrence array is empty.
     */
    private static Schedule schedule (String... pTypes) throws Exception
    {
        StringBuilder json = new StringBuilder ("{\"recurrences\":[");
        for (String type : pTypes)
        {
            // The prefix "{\"recurrences\":[" is 16 characters long, so a longer builder means an
            // entry is already written and a comma must come first.
            json.append (json.length () > 16 ? "," : "").append ("{\"date\":\"2024-06-03\",\"start\":\"18:00\",\"end\":\"20:00\",\"timeZone\":\"Europe/Oslo\",\"type\":\"")
                .append (type).append ("\",\"interval\":1,\"count\":2}");
        }
        return Schedule.read (new ObjectMapper ().readTree (json.append ("]}").toString ()));
    }

    /** Binds a loader whose occurrence helper answers pOccurrences for any schedule. */
    private static void occurrences (final Occurrence... pOccurrences)
    {
        // The helper ignores the schedule it is given, so every PresentationScheduleImpl built
        // while it is bound sees the same occurrences.
        final OccurrenceHelper helper = new OccurrenceHelper ()
        {
            public List<Occurrence> generateOccurrences (Schedule pSchedule)
            {
                return Arrays.asList (pOccurrences);
            }
        };
        ThreadLocalPresentationLoader.setPresentationLoader (Fakes.fake (PresentationLoader.class, "getOccurrenceHelper", helper));
    }

    private static Occurrence occurrence (String pDate, String pStart, String pEnd, String pZone)
    {
        return new Occurrence (new LocalDate (pDate), new LocalTime (pStart), new LocalTime (pEnd), DateTimeZone.forID (pZone));
    }

    @After
    public void unbind ()
    {
        // Clearing the binding keeps this test's fake loader from reaching other tests that run on
        // the same thread.
        ThreadLocalPresentationLoader.setPresentationLoader (null);
    }

    @Test
    public void recurringIsMoreThanOneEntryOrOneThatRepeats () throws Exception
    {
        // Traced cases: no entries and one NONE entry are not recurring; one WEEKLY entry is; two
        // NONE entries are, because there is more than one.
        assertFalse (new PresentationScheduleImpl (schedule ()).isRecurring ());
        assertFalse (new PresentationScheduleImpl (schedule ("NONE")).isRecurring ());
        assertTrue (new PresentationScheduleImpl (schedule ("WEEKLY")).isRecurring ());
        assertTrue (new PresentationScheduleImpl (schedule ("NONE", "NONE")).isRecurring ());
    }

    @Test
    public void instancesInTheirZoneSortedWithoutDuplicates () throws Exception
    {
        // Four occurrences, the fourth repeating the first, so one is dropped and three instances
        // remain; the second and third share a start and differ only in end.
        occurrences (occurrence ("2024-06-10", "18:00", "20:00", "Europe/Oslo"),
                     occurrence ("2024-06-03", "18:00", "21:00", "UTC"),
                     occurrence ("2024-06-03", "18:00", "20:00", "UTC"),
                     occurrence ("2024-06-10", "18:00", "20:00", "Europe/Oslo"));
        PresentationSchedule schedule = new PresentationScheduleImpl (schedule ("WEEKLY"));
        assertEquals (3, schedule.getInstances ().size ());
        PresentationScheduleInstance first = schedule.getInstance ();
        assertEquals (new Date (1717437600000L), first.getStartDateTime ()); // 2024-06-03T18:00Z
        assertEquals (new Date (1717444800000L), first.getEndDateTime ()); // 20:00Z sorts before 21:00Z
        // Oslo is two hours ahead of UTC here, so 18:00 local becomes the 16:00Z start, which
        // still sorts after the other day's 18:00Z.
        assertEquals (new Date (1718035200000L), schedule.getInstances ().last ().getStartDateTime ()); // 2024-06-10T16:00Z
        // With no occurrences bound, getInstance answers null rather than failing.
        occurrences ();
        assertNull (new PresentationScheduleImpl (schedule ()).getInstance ());
    }
}
