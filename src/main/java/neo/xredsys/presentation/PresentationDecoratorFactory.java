/*
 * Turns an element of type D into a decorated one of the same type.
 */
package neo.xredsys.presentation;

public interface PresentationDecoratorFactory<D> {

    D decorate(D pElement) throws Exception;

}
