/*
 * Empty abstract base implementing PresentationPool; subclasses supply every method.
 */
package neo.xredsys.presentation;

public abstract class AbstractPresentationPool implements PresentationPool {
}
