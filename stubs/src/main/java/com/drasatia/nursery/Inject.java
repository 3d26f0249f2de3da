// Stand-in for the maker's component container annotation: a field the container sets.
package com.drasatia.nursery;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The container sets the field from the configuration key named like the field without its "m"
 * prefix, else from the component at "/" + the field type's name with dots as slashes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
}
