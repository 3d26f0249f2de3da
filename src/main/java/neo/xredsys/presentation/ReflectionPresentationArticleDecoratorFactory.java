/*
 * Fixes the reflective factory's type argument to PresentationArticle, which is the constructor
 * parameter type it looks up.
 */
package neo.xredsys.presentation;

public final class ReflectionPresentationArticleDecoratorFactory extends
		ReflectionPresentationDecoratorFactory<PresentationArticle> {
	public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: author2 $";
}
