/*
 * Holds a start and end Date pair, either of which may be null. Equality, hashing and ordering all
 * derive from both dates. Ordering is by start, then by end, so a sorted set of instances runs
 * chronologically and treats equal pairs as one. The getters return the stored Date objects
 * themselves.
 */
package neo.xredsys.presentation;

import java.util.Date;

public class PresentationScheduleInstanceImpl implements PresentationScheduleInstance {

    private Date mStartDate;
    private Date mEndDate;

    protected PresentationScheduleInstanceImpl(Date pStartDate, Date pEndDate) {
        mStartDate = pStartDate;
        mEndDate = pEndDate;
    }

    /**
     * @return time when this instance starts
     */
    public Date getStartDateTime() {
        return mStartDate;
    }

    /**
     * @return time when this instance ends
     */
    public Date getEndDateTime() {
        return mEndDate;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresentationScheduleInstanceImpl that = (PresentationScheduleInstanceImpl) o;

        // Null-safe: ends must match, then starts must match; two nulls count as a match.
        if (mEndDate != null ? !mEndDate.equals(that.mEndDate) : that.mEndDate != null) return false;
        return !(mStartDate != null ? !mStartDate.equals(that.mStartDate) : that.mStartDate != null);
    }

    public int hashCode() {
        int result;
        result = (mStartDate != null ? mStartDate.hashCode() : 0);
        // Mixes both hashes with 31 so swapped start and end usually hash differently; both null
        // gives 0.
        result = 31 * result + (mEndDate != null ? mEndDate.hashCode() : 0);
        return result;
    }

    public int compareTo(PresentationScheduleInstance pThat) {
        if (this == pThat) return 0;
        // A null argument or one of another class always yields 1, placing this instance after it.
        if (pThat == null || getClass() != pThat.getClass()) return 1;

        int startComp = 0;
        // A null date sorts first: this start null against a set start gives -1, the reverse gives
        // 1, both null gives 0.
        if (mStartDate != null && pThat.getStartDateTime() == null) {
            startComp = 1;
        } else if (mStartDate == null && pThat.getStartDateTime() != null) {
            startComp = -1;
        } else if (mStartDate != null && pThat.getStartDateTime() != null) {
            startComp = mStartDate.compareTo(pThat.getStartDateTime());
        }

        // End dates are compared, with the same null rules, only when the starts tie.
        if (startComp == 0) {
            int endComp = 0;
            if (mEndDate != null && pThat.getEndDateTime() == null) {
                endComp = 1;
            } else if (mEndDate == null && pThat.getEndDateTime() != null) {
                endComp = -1;
            } else if (mEndDate != null && pThat.getEndDateTime() != null) {
                endComp = mEndDate.compareTo(pThat.getEndDateTime());
            }

            return endComp;

        } else {
            return startComp;
        }
    }
}
