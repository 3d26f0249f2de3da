// Stand-in for the maker's utility library: the date an object is sorted by.
package neo.util;

import java.sql.Timestamp;

public interface DateComparatorInterface {

    Timestamp getSortDate();
}
