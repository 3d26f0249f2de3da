/*
 * Declares the read-only view of a publication section used by the presentation layer, on top of
 * the pool contract it extends. It covers tree navigation through sub-sections and parent, names,
 * URLs and paths, dates and state, layout ids and names, parameters, source data and agreement
 * data.
 */
package neo.xredsys.presentation;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import neo.xredsys.api.AgreementInfo;

/**
 * <p>Presentation object for the Section of a Publication.</p>
 */
public interface PresentationSection extends PresentationPool {
	/**
	 * Untyped collection; the element type is left to implementations.
	 */
	public Collection getSubSections();
	public PresentationSection getParent();
	public String getName();
	public String getUniqueName();
	public String getTypeName();
	public String getDirectoryName();
	/**
	 * Also declared by PresentationPool, which this interface extends.
	 */
	@Override
	public Date getCreationDate();
	public int getState();
	public Date getPublishDate();
	public Date getLastModifiedDate();
	public Date getFirstPublishedDate();
	public int getLayoutId();
	public String getLayoutName();
	public int getArticleLayoutId();
	public String getArticleLayoutName();
	public boolean getHtmlCache();
	public String getUrl();
	public String getSectionUrl();
	public String getPath();
	public String getRelativePath();
	public int getPriority();
	public boolean getApproveMessages();
	public boolean getAskToJoin();
	public PresentationPool getActivePool();
	public Collection getPools();
	public boolean getInheritAccess();
	public String getParameter(final String parameterName);
	public Set getParameterNameSet();
	public String getDeclaredParameter(final String parameterName);
	public Set getDeclaredParameterNameSet();
	public String getDirectoryPath();

	public int[] getHomeArticleIds();
	public String getSource();
	public String getSourceId();
	public boolean isVirtualSource();
	public boolean isAgreementRequired();
	public int getAgreementId();
	public AgreementInfo getAgreementInfo();

}
