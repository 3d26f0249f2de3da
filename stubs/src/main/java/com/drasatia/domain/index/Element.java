/*
 * Stand-in for the content engine's element of an index page layout: a group, a teaser or a list
 * teaser.
 */
package com.drasatia.domain.index;

public interface Element {
}
