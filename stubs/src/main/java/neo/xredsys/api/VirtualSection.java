/*
 * Stand-in for the content engine's shadow section: a section showing the content of a source section.
 */
package neo.xredsys.api;

public interface VirtualSection extends Section {
    /** The id of the source section. */
    int getVirtualSource();
}
