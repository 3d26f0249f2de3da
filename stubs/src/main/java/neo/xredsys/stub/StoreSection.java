/*
 * Stand-in for the content engine's section: an entry of the content store's "sections", read
 * anew on each call.
 */
package neo.xredsys.stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IndexPage;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;

class StoreSection extends StoreObject implements Section {
    StoreSection(JsonNode pNode) {
        super(pNode, 2, "sections");
    }

    /** The section with that id (a shadow section when it has a virtual source); NoSuchObjectException when none. */
    static StoreSection get(int pId) {
        return of(Node.get("sections", pId, 2));
    }

    /** The section of that entry: a shadow section when it has a virtual source. */
    static StoreSection of(JsonNode pNode) {
        return pNode.path("virtualSource").asInt() > 0 ? new StoreVirtualSection(pNode) : new StoreSection(pNode);
    }

    public String getName() {
        return text("name");
    }

    public String getUniqueName() {
        return text("uniqueName");
    }

    public Section getParent() {
        int parent = node().path("parent").asInt();
        return parent > 0 ? get(parent) : null;
    }

    public Section[] getSubSections() {
        List<Section> subSections = new ArrayList<>();
        for (JsonNode section : Node.all("sections")) {
            if (section.path("parent").asInt() == getId()) {
                subSections.add(of(section));
            }
        }
        return subSections.toArray(new Section[0]);
    }

    public String getUrl() {
        List<String> hostUrls = Node.texts(node(), "hostUrls");
        return hostUrls.isEmpty() ? getSectionUrl() : hostUrls.get(0) + "/";
    }

    /** The URL under the publication's URL, whatever host URLs the section has. */
    public String getSectionUrl() {
        Section parent = getParent();
        if (parent == null) {
            return Node.get("publications", getOwnerPublicationId(), 0).path("url").asText();
        }
        return parent.getSectionUrl() + getDirectoryName() + "/";
    }

    /** "/" for the root section, "/news/sport/" below it. */
    public String getPath() {
        return "/" + getRelativePath();
    }

    /** "" for the root section, "news/sport/" below it. */
    public String getRelativePath() {
        String directoryPath = getDirectoryPath();
        return directoryPath.isEmpty() ? "" : directoryPath + "/";
    }

    /** "" for the root section, "news/sport" below it. */
    public String getDirectoryPath() {
        Section parent = getParent();
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getDirectoryPath();
        return parentPath.isEmpty() ? getDirectoryName() : parentPath + "/" + getDirectoryName();
    }

    public String getDirectoryName() {
        String name = text("directoryName");
        return name == null ? "" : name;
    }

    public String getLayoutName() {
        return text("layout");
    }

    public String getArticleLayoutName() {
        return text("articleLayout");
    }

    public String getSource() {
        return text("source");
    }

    public String getSourceId() {
        return text("sourceId");
    }

    public int getPriority() {
        return node().path("priority").asInt();
    }

    public int getAgreementId() {
        return node().path("agreement").asInt();
    }

    public boolean isAgreementRequired() {
        return getAgreementId() > 0;
    }

    public boolean getHtmlCache() {
        return node().path("htmlCache").asBoolean();
    }

    public boolean getInheritAccess() {
        return node().path("inheritAccess").asBoolean();
    }

    public Timestamp getPublishDate() {
        return Node.date(node(), "published");
    }

    public Timestamp getLastModified() {
        return Node.date(node(), "lastModified");
    }

    public Timestamp getFirstPublished() {
        return Node.date(node(), "firstPublished");
    }

    public Type getType() {
        String type = text("type");
        return new Type(null, 0, type == null ? "section" : type);
    }

    public int getState() {
        Type state = StoreTypeManager.type(Type.SectionStateType, text("state"));
        return state == null ? 0 : state.getId();
    }

    public boolean isVirtualSource() {
        for (JsonNode section : Node.all("sections")) {
            if (section.path("virtualSource").asInt() == getId()) {
                return true;
            }
        }
        return false;
    }

    public Set getParameterNameSet() {
        Set<String> names = new TreeSet<>();
        node().path("parameters").fieldNames().forEachRemaining(names::add);
        return names;
    }

    public IndexPage getActiveIndexPage() {
        Date now = new Date();
        for (JsonNode pool : Node.all("pools")) {
            if (pool.path("section").asInt() == getId() && "frontpage".equals(Node.text(pool, "type"))) {
                StorePool page = new StorePool(pool);
                if ((page.getActivateDate() == null || !page.getActivateDate().after(now))
                    && (page.getExpireDate() == null || page.getExpireDate().after(now))) {
                    return page;
                }
            }
        }
        return null;
    }
}
