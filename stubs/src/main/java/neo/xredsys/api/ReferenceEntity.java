/*
 * Stand-in for the content engine's entity that articles refer to (e.g. an image).
 */
package neo.xredsys.api;

public interface ReferenceEntity extends IOObject {
}
