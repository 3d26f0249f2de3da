/*
 * Stand-in for the content engine's article: an entry of the content store's "articles".
 */
package neo.xredsys.stub;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.drasatia.domain.ContentSummary;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.APIUtil;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Article;
import neo.xredsys.api.FieldValue;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.Person;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.TypeManager;

class StoreArticle extends StoreObject implements Article {
    StoreArticle(JsonNode pNode) {
        super(pNode, 1);
    }

    /** The article with that id; NoSuchObjectException when none. */
    static StoreArticle get(int pId) {
        return new StoreArticle(Node.get("articles", pId, 1));
    }

    public String getTitle() {
        String title = text("title");
        if (title == null) {
            ArticleType type = getArticleType();
            title = getElementText(type != null && type.getTitle() != null ? type.getTitle() : "TITLE");
        }
        return title;
    }

    public Type getType() {
        Type type = StoreTypeManager.type(Type.ArticleType, text("type"));
        return type == null ? new Type(Type.ArticleType, 0, text("type")) : type;
    }

    public ArticleType getArticleType() {
        return TypeManager.getInstance().getArticleType(getOwnerPublicationId(), text("type"));
    }

    public String getElementText(String pFieldName) {
        Object value = value(StoredValues.fieldValue(mNode, pFieldName.toUpperCase()));
        return value == null ? null : value.toString();
    }

    public FieldValue getField(String pName) {
        final String name = pName.toUpperCase();
        final JsonNode field = mNode.path("fields").get(name);
        final ArticleType type = getArticleType();
        if (type == null ? field == null : type.getField(name) == null) {
            throw new IllegalArgumentException("Article " + getId() + " has no field " + pName);
        }
        final JsonNode value = StoredValues.fieldValue(mNode, name);
        return new FieldValue() {
            public Object getValue() {
                if (type == null || value == null || value.isNull()) {
                    return value(value);
                }
                return type.getField(name).read(value);
            }

            @SuppressWarnings("unchecked")
            public Map<String, Object> getOptions() {
                JsonNode options = field == null ? null : field.get("options");
                return options == null ? null : Store.JSON.convertValue(options, Map.class);
            }
        };
    }

    /** A field's stored value, unwrapped: a string, or the JSON text of other values. */
    private static Object value(JsonNode pValue) {
        if (pValue == null || pValue.isNull()) {
            return null;
        }
        return pValue.isValueNode() ? pValue.asText() : pValue.toString();
    }

    public Type getState() {
        return StoreTypeManager.type(Type.ArticleStateType, stateName());
    }

    private String stateName() {
        String state = text("state");
        return state == null ? "draft" : state;
    }

    public boolean isLive() {
        return isLive(null);
    }

    public boolean isLive(Date pNow) {
        return APIUtil.isLive(getActivateDate(), getExpireDate(), stateName(), pNow);
    }

    public boolean isStaged() {
        return mNode.path("publishedVariant").asInt() > 0;
    }

    public Article getPublishedVariant() {
        return isStaged() ? get(mNode.path("publishedVariant").asInt()) : this;
    }

    /** An unpublished article that has a preview token. */
    public boolean isPreview() {
        return getPreviewToken() != null && !"published".equals(stateName());
    }

    public String getPreviewToken() {
        return text("previewToken");
    }

    public Timestamp getActivateDate() {
        return Node.date(mNode, "activated");
    }

    public Timestamp getCreationDate() {
        return Node.date(mNode, "created");
    }

    public Timestamp getExpireDate() {
        return Node.date(mNode, "expires");
    }

    public Timestamp getFirstPublished() {
        return Node.date(mNode, "firstPublished");
    }

    /** The engine always keeps one: without "lastModified" the creation, else the publish date. */
    public Timestamp getLastModified() {
        Timestamp lastModified = Node.date(mNode, "lastModified");
        return lastModified != null ? lastModified : getCreationDate() != null ? getCreationDate() : getPublishDate();
    }

    public Timestamp getPublishDate() {
        return Node.date(mNode, "published");
    }

    public Timestamp getStateChange() {
        return Node.date(mNode, "stateChange");
    }

    public int getHomeSectionId() {
        return mNode.path("homeSection").asInt();
    }

    public Section getHomeSection() {
        return StoreSection.get(getHomeSectionId());
    }

    /** The home section, another of its sections or a shadow of one of them in that publication. */
    public Section getLocalHomeSection(int pPublicationId) {
        for (Section section : getSections(true)) {
            if (section.getOwnerPublicationId() == pPublicationId) {
                return section;
            }
        }
        return null;
    }

    public Section[] getSections() {
        return getSections(false);
    }

    /** With pIncludeVirtual, the shadow sections of the article's sections follow them. */
    public Section[] getSections(boolean pIncludeVirtual) {
        Set<Integer> ids = sectionIds();
        List<Section> sections = new ArrayList<>();
        for (int id : ids) {
            sections.add(StoreSection.get(id));
        }
        if (pIncludeVirtual) {
            for (JsonNode section : Node.all("sections")) {
                if (ids.contains(section.path("virtualSource").asInt())) {
                    sections.add(StoreSection.of(section));
                }
            }
        }
        return sections.toArray(new Section[0]);
    }

    private Set<Integer> sectionIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(getHomeSectionId());
        for (int id : Node.ids(mNode, "sections")) {
            ids.add(id);
        }
        return ids;
    }

    public Pool[] getPools() {
        List<Pool> pools = new ArrayList<>();
        for (JsonNode pool : Node.all("pools")) {
            for (int id : Node.ids(pool, "articles")) {
                if (id == getId()) {
                    pools.add(StorePool.of(pool));
                    break;
                }
            }
        }
        return pools.toArray(new Pool[0]);
    }

    public int getLayoutId() {
        return mNode.path("layout").asInt();
    }

    public int getPriority() {
        return mNode.path("priority").asInt();
    }

    public String getSource() {
        return text("source");
    }

    public String getSourceId() {
        return text("sourceId");
    }

    public URI getRelativeURI() {
        return getRelativeURIs().get(0);
    }

    /** The stored relative URIs, the default first; "article<id>.ece" when none is stored. */
    public List<URI> getRelativeURIs() {
        List<URI> uris = new ArrayList<>();
        for (String uri : Node.texts(mNode, "uris")) {
            uris.add(URI.create(uri));
        }
        if (uris.isEmpty()) {
            uris.add(URI.create("article" + getId() + ".ece"));
        }
        return uris;
    }

    public AgreementInfo getAgreementInfo() {
        int id = mNode.path("agreement").asInt();
        if (id <= 0) {
            return null;
        }
        return StoreAgreement.get(id);
    }

    public boolean isAgreementRequired() {
        return mNode.path("agreement").asInt() > 0;
    }

    /** Relations to persons (object type 9) and entities (5), attributes "type", "element", "priority". */
    public IORelation[] getReferredEntities() {
        List<IORelation> relations = new ArrayList<>();
        for (JsonNode relation : mNode.path("relations")) {
            int objectType = relation.has("person") ? 9 : relation.has("entity") ? 5 : 0;
            if (objectType == 0) {
                continue;
            }
            String name = Node.text(relation, "type");
            int id = relation.path(objectType == 9 ? "person" : "entity").asInt();
            IORelation ioRelation = new IORelation(getHashKey(), name,
                                                   new IOHashKey(objectType, id, getOwnerPublicationId()));
            Type type = StoreTypeManager.type(Type.ArticleReferenceType, name);
            ioRelation.addAttribute("type", type == null ? new Type(Type.ArticleReferenceType, 0, name) : type);
            ioRelation.addAttribute("element", name);
            ioRelation.addAttribute("priority", Integer.valueOf(relations.size()));
            relations.add(ioRelation);
        }
        return relations.toArray(new IORelation[0]);
    }

    public Person[] getAuthors() {
        List<Person> authors = new ArrayList<>();
        for (int id : Node.ids(mNode, "authors")) {
            authors.add(StorePerson.get(id));
        }
        return authors.toArray(new Person[0]);
    }

    /** Relation type name -> the summaries of the related articles, in stored order. */
    public Map<String, List<ContentSummary>> getContentSummaries() {
        Map<String, List<ContentSummary>> summaries = new LinkedHashMap<>();
        for (JsonNode relation : mNode.path("relations")) {
            if (relation.has("article")) {
                if (Node.find("articles", relation.path("article").asInt()) != null) {
                    summaries.computeIfAbsent(Node.text(relation, "type"), k -> new ArrayList<>())
                        .add(ContentSummary.read(relation));
                }
            }
        }
        return summaries;
    }

    public List<ContentSummary> getContentSummaries(String pRelationName) {
        List<ContentSummary> summaries = getContentSummaries().get(pRelationName);
        return summaries == null ? new ArrayList<ContentSummary>() : summaries;
    }
}
