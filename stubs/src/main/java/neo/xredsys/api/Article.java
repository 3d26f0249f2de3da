/*
 * Stand-in for the content engine's article: implemented over the content store's articles.
 */
package neo.xredsys.api;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.drasatia.domain.ContentSummary;

import neo.xredsys.content.type.ArticleType;

public interface Article extends IOObject {
    String getTitle();

    Type getType();

    ArticleType getArticleType();

    String getElementText(String pFieldName);

    /** The value of a field; IllegalArgumentException for a field the article type lacks. */
    FieldValue getField(String pName);

    Type getState();

    boolean isLive();

    boolean isLive(Date pNow);

    boolean isStaged();

    Article getPublishedVariant();

    boolean isPreview();

    String getPreviewToken();

    Timestamp getActivateDate();

    Timestamp getCreationDate();

    Timestamp getExpireDate();

    Timestamp getFirstPublished();

    Timestamp getLastModified();

    Timestamp getPublishDate();

    Timestamp getStateChange();

    int getHomeSectionId();

    Section getHomeSection();

    Section getLocalHomeSection(int pPublicationId);

    Section[] getSections();

    Section[] getSections(boolean pIncludeVirtual);

    Pool[] getPools();

    int getLayoutId();

    int getPriority();

    String getSource();

    String getSourceId();

    URI getRelativeURI();

    List<URI> getRelativeURIs();

    AgreementInfo getAgreementInfo();

    boolean isAgreementRequired();

    IORelation[] getReferredEntities();

    Person[] getAuthors();

    Map<String, List<ContentSummary>> getContentSummaries();

    List<ContentSummary> getContentSummaries(String pRelationName);
}
