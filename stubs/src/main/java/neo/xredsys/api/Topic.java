/*
 * Stand-in for the content engine's article topic (no member is used).
 */
package neo.xredsys.api;

public interface Topic {
}
