<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,neo.xredsys.api.*,neo.xredsys.presentation.*" %><%!
    /** A value in plain text: representations, persons and articles by what they show, maps and lists item by item. */
    String show(Object value) {
        if (value instanceof PresentationProperty) return show(((PresentationProperty<?>) value).getValue());
        if (value instanceof PresentationRepresentation) {
            PresentationRepresentation r = (PresentationRepresentation) value;
            return r.getHref() + " " + r.getWidth() + "x" + r.getHeight();
        }
        if (value instanceof PresentationRelationPerson) return ((PresentationRelationPerson) value).getFirstName() + " " + ((PresentationRelationPerson) value).getSurName();
        if (value instanceof PresentationArticle) return ((PresentationArticle) value).getTitle();
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>((Map<?, ?>) value).entrySet()) text.append(text.length() == 0 ? "" : ", ").append(entry.getKey()).append("=").append(show(entry.getValue()));
            return "{" + text + "}";
        }
        if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            for (Object item : (Collection<?>) value) text.append(text.length() == 0 ? "" : ", ").append(show(item));
            return "[" + text + "]";
        }
        return String.valueOf(value);
    }

    /** Writes a pool's layout element and what it holds: areas, teasers with links, nested groups. */
    void writeElement(JspWriter out, PresentationElement element) throws java.io.IOException {
        if (element == null) return;
        out.println("<div class=\"" + element.getType() + "\">");
        PresentationArticle content = element.getContent();
        if (content != null) {
            out.println("<a href=\"" + content.getUrl() + "\">" + content.getTitle() + "</a>");
        }
        if (!element.getOptions().isEmpty()) out.println("<p class=\"options\">" + show(element.getOptions()) + "</p>");
        if (!element.getFields().isEmpty()) out.println("<p class=\"teaser\">" + show(element.getFields()) + "</p>");
        if (element.getAreas() != null) {
            for (Map.Entry<String, PresentationElement> area : element.getAreas().entrySet()) {
                out.println("<div class=\"area\" title=\"" + area.getKey() + "\">");
                writeElement(out, area.getValue());
                out.println("</div>");
            }
        }
        if (element.getItems() != null) {
            for (PresentationElement item : element.getItems()) {
                writeElement(out, item);
            }
        }
        out.println("</div>");
    }
%><%
    PresentationLoader loader = (PresentationLoader) application.getAttribute("com.drasatia.presentation.PresentationLoader");
    Section section = (Section) request.getAttribute("section");
    PresentationArticle article = (PresentationArticle) request.getAttribute("article");
    PresentationPool pool = (PresentationPool) request.getAttribute("pool");
%><!DOCTYPE html>
<html>
<head><title><%= article != null ? article.getTitle() : section != null ? section.getName() : "" %></title></head>
<body>
<% if (article != null) { %>
<h1><%= article.getTitle() %></h1>
<dl class="fields">
<% for (String name : article.getFieldNames()) { %>
<dt><%= name %></dt><dd><%= show(article.getFields().get(name)) %></dd>
<% } %>
</dl>
<p class="article">Article <%= article.getId() %> (<%= article.getArticleTypeName() %>, <%= article.getStateName() %>, <%= article.isLive() ? "live" : "not live" %>) in publication <%= article.getPublicationId() %>:
<a class="url" href="<%= article.getUrl() %>"><%= article.getUrl() %></a>, owner URL <%= article.getOwnerUrl() %>,
home section <%= article.getHomeSection().getName() %>, owner home section <%= article.getOwnerHomeSection().getName() %></p>
<p class="dates">Published <%= article.getPublishedDate() %>, last modified <%= article.getLastModifiedDate() %></p>
<p class="days">Created <%= article.getCreatedDate("yyyy-MM-dd") %>, published <%= article.getPublishedDate("yyyy-MM-dd") %>, first published <%= article.getFirstPublishedDate("yyyy-MM-dd") %>, modified <%= article.getLastModifiedDate("yyyy-MM-dd") %>, state changed <%= article.getStateChangedDate("yyyy-MM-dd") %></p>
<ul class="authors">
<% for (Object author : article.getAuthors()) { %><li><%= ((Person) author).getFirstName() + " " + ((Person) author).getSurName() %></li><% } %>
</ul>
<ul class="sections">
<% for (Section s : article.getSections()) { %><li><a href="<%= s.getUrl() %>"><%= s.getName() %></a></li><% } %>
</ul>
<ul class="related">
<% for (Object related : article.getArticles()) { PresentationArticle r = (PresentationArticle) related; %><li><a href="<%= r.getUrl() %>"><%= r.getTitle() %></a></li><% } %>
</ul>
<ul class="persons">
<% for (Object person : article.getPersons()) { %><li><%= show(person) %></li><% } %>
</ul>
<dl class="relations">
<% for (Map.Entry<String, PresentationElement> relation : article.getRelatedElements().entrySet()) { for (PresentationElement item : relation.getValue().getItems()) { %>
<dt><%= relation.getKey() %></dt><dd><%= item.getContent().getTitle() %> <%= show(item.getFields()) %></dd>
<% } } %>
</dl>
<ul class="inline">
<% for (Map.Entry<String, PresentationElement> inline : article.getInlineElements().entrySet()) { %><li><%= inline.getKey() %>: <%= inline.getValue().getContent().getTitle() %></li><% } %>
</ul>
<ul class="tags">
<% for (PresentationTag tag : article.getTags()) { %><li title="<%= tag.getId() %>"><%= tag.getName() %> (relevance <%= tag.getRelevance() %><%= tag.getParent() == null ? "" : ", in " + tag.getParent().getName() %>)</li><% } %>
</ul>
<% java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'"); utc.setTimeZone(TimeZone.getTimeZone("UTC"));
   for (String name : article.getFieldNames()) { PresentationProperty<?> field = article.getFields().get(name); Object value = field == null ? null : field.getValue();
     if (value instanceof PresentationSchedule) { PresentationSchedule schedule = (PresentationSchedule) value; %>
<ol class="schedule" title="<%= name %>" data-recurring="<%= schedule.isRecurring() %>">
<% for (PresentationScheduleInstance instance : schedule.getInstances()) { %><li><%= utc.format(instance.getStartDateTime()) %> to <%= utc.format(instance.getEndDateTime()) %></li><% } %>
</ol>
<% } else if (value instanceof PresentationCollectionValue || value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof PresentationCollectionValue) { %>
<ul class="collection" title="<%= name %>">
<% for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) { if (item == null) { %><li>(missing)</li><% continue; } Object v = ((PresentationCollectionValue<?>) item).getValue(); %>
<li title="<%= ((PresentationCollectionValue<?>) item).getOrigin() %>"><%= v instanceof Section ? "section " + ((Section) v).getName() : v instanceof PresentationTag ? "tag " + ((PresentationTag) v).getName() : v instanceof PresentationTagStructure ? "tag structure " + ((PresentationTagStructure) v).getName() + " " + ((PresentationTagStructure) v).getChildren() : v %></li>
<% } %>
</ul>
<% } } %>
<% } else if (section != null) { %>
<h1><%= section.getName() %></h1>
<% PresentationSection presentationSection = loader.getPresentationSection(section.getId()); PresentationPool activePool = presentationSection.getActivePool(); %>
<p class="section">Parent <%= presentationSection.getParent() == null ? "none" : presentationSection.getParent().getName() %>, active pool <%= activePool == null ? "none" : activePool.getId() + " with " + activePool.getArticleCount() + " articles" %></p>
<ul class="subsections">
<% for (Object sub : presentationSection.getSubSections()) { PresentationSection s = (PresentationSection) sub; %><li><a href="<%= s.getUrl() %>"><%= s.getName() %></a></li><% } %>
</ul>
<ol class="pool-articles">
<% if (pool != null) for (Object a : pool.getPresentationArticles()) if (a != null) { %><li><%= show(a) %></li><% } %>
</ol>
<ol class="latest">
<% for (Object a : loader.getLatestArticles(new LatestArticlesQuery(section.getOwnerPublicationId()))) if (a != null) { %><li><%= show(a) %></li><% } %>
</ol>
<% if (pool != null) { writeElement(out, pool.getRootElement()); } %>
<% } %>
<p class="request" data-publication="<%= ((Publication) request.getAttribute("publication")).getName() %>" data-remoteaddr="<%= request.getAttribute("com.drasatia.context.remoteaddr") %>" data-lastmodified="<%= request.getAttribute("com.drasatia.context.content.lastModified") %>"></p>
</body>
</html>
