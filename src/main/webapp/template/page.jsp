<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,neo.xredsys.api.*,neo.xredsys.presentation.*" %><%!
    /** Writes a pool's layout element and what it holds: areas, teasers with links, nested groups. */
    void writeElement(JspWriter out, PresentationElement element) throws java.io.IOException {
        if (element == null) return;
        out.println("<div class=\"" + element.getType() + "\">");
        PresentationArticle content = element.getContent();
        if (content != null) {
            out.println("<a href=\"" + content.getUrl() + "\">" + content.getTitle() + "</a>");
        }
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
<% for (Map.Entry<String, PresentationProperty<?>> field : article.getFields().entrySet()) { %>
<dt><%= field.getKey() %></dt><dd><%= field.getValue() %></dd>
<% } %>
</dl>
<p class="dates">Published <%= article.getPublishedDate() %>, last modified <%= article.getLastModifiedDate() %></p>
<ul class="authors">
<% for (Object author : article.getAuthors()) { %><li><%= ((Person) author).getFirstName() + " " + ((Person) author).getSurName() %></li><% } %>
</ul>
<ul class="sections">
<% for (Section s : article.getSections()) { %><li><a href="<%= s.getUrl() %>"><%= s.getName() %></a></li><% } %>
</ul>
<ul class="related">
<% for (Object related : article.getArticles()) { PresentationArticle r = (PresentationArticle) related; %><li><a href="<%= r.getUrl() %>"><%= r.getTitle() %></a></li><% } %>
</ul>
<% } else if (section != null) { %>
<h1><%= section.getName() %></h1>
<ul class="subsections">
<% for (Object sub : loader.getPresentationSection(section.getId()).getSubSections()) { PresentationSection s = (PresentationSection) sub; %><li><a href="<%= s.getUrl() %>"><%= s.getName() %></a></li><% } %>
</ul>
<% if (pool != null) { writeElement(out, pool.getRootElement()); } %>
<% } %>
</body>
</html>
