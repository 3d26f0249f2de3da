package neo.xredsys.presentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import neo.nursery.AbstractNurseryService;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Factory implementation which creates objects using reflection. The name of
 * the object class must be set as the ClassName property.
 */
public abstract class ReflectionPresentationDecoratorFactory<D> extends AbstractNurseryService
	implements PresentationDecoratorFactory<D> {

	/**
	 * Name of the class that should be instantiated to create new objects.
	 */
	private String mClassName;

	/**
	 * Constructor used to create the instances.
	 */
	private Constructor<D> mConstructor;

	/**
	 * Instantiates a new reflection presentation decorator factory.
	 */
	public ReflectionPresentationDecoratorFactory() {
		super();
	}

	/**
	 * Returns the name of the class that will be instantiated to create
	 * decorators.
	 * 
	 * @return Name of the class to instantiate.
	 */
	public String getClassName() {
		return mClassName;
	}

	/**
	 * Sets the name of the class that will be instantiated to create
	 * decorators.
	 * 
	 * @param pClassName
	 *                Name of the class to instantiate.
	 */
	public void setClassName(final String pClassName) {
		this.mClassName = pClassName;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Obtains the constructor used to instantiate objects.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void startService() throws Exception {
		// Fails start when ClassName is null or empty.
		Validate.notEmpty(getClassName(), "ClassName not set");

		// Start also fails when the class cannot be loaded or has no public constructor whose
		// single parameter is the factory's type argument.
		mConstructor = (Constructor<D>) Class.forName(getClassName()).getConstructor(this.getClassOfD(this.getClass()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void stopService() throws Exception {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public D decorate(final Object pToBeDecorated) throws Exception {
		assertServiceRunning();

		// Throws if the service is not running. The argument must match the constructor's
		// parameter type.
		return (D) mConstructor.newInstance(pToBeDecorated);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("classname", getClassName()).toString();
	}

	/**
	 * Get the class of the D type argument from the given class.
	 * 
	 * @param pClass
	 *            The class to derive the D type argument from.
	 * @return The class of the first type argument of the nearest
	 *         parameterized superclass.
	 */
	@SuppressWarnings("unchecked")
	Class<? extends Class<?>> getClassOfD(Class<?> pClass) {
		// Walks up superclasses until a parameterized one is found. For
		// ReflectionPresentationPoolDecoratorFactory this is
		// ReflectionPresentationDecoratorFactory<PresentationPool>, giving PresentationPool. The
		// argument must be a concrete class for the cast to hold.
		Type superClass = getClass().getGenericSuperclass();
		// Walk up the hierarchy until a ParameterizedType is found
		Class<?> thisCls = pClass;
		while(!(superClass instanceof ParameterizedType)) {
			thisCls = thisCls.getSuperclass();
			superClass = thisCls.getGenericSuperclass();
		}

		final Type[] types = ((ParameterizedType)superClass).getActualTypeArguments();
		return (Class<? extends Class<?>>) types[0];
	}
}
