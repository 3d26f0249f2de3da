<%@ page contentType="text/html; charset=UTF-8" import="java.net.URI,neo.xredsys.presentation.*,com.drasatia.servlet.ApplicationBus" %><%
    /* Tag by URI (?uri=tag:...) and the tag cloud of a tag structure (?cloud=topics). */
    PresentationLoader loader = (PresentationLoader) application.getAttribute("com.drasatia.presentation.PresentationLoader");
    String uri = request.getParameter("uri");
    String cloudName = request.getParameter("cloud");
%><!DOCTYPE html>
<html>
<head><title>Tags</title></head>
<body>
<% if (uri != null) { PresentationTag tag = loader.getTag(URI.create(uri)); %>
<% if (tag == null) { %><p class="tag">No tag <%= uri %></p><% } else { %>
<dl class="tag">
<dt>Name</dt><dd><%= tag.getName() %></dd>
<dt>Description</dt><dd><%= tag.getDescription() %></dd>
<dt>Parent</dt><dd><%= tag.getParent() != null ? tag.getParent().getName() : "" %></dd>
<dt>Children</dt><dd><% for (PresentationTag child : tag.getChildren()) { %><%= child.getName() %> <% } %></dd>
</dl>
<% } } %>
<% if (cloudName != null) {
    TagCloudProvider facade = (TagCloudProvider) ApplicationBus.getApplicationBus(application).lookup("/neo/xredsys/presentation/TagFacade");
    TagCloud cloud = facade.getCloud(cloudName); %>
<ul class="cloud" data-tags="<%= cloud.getNumberOfTags() %>" data-items="<%= cloud.getNumberOfContentItems() %>">
<% for (PresentationCloudTag tag : cloud) { %><li title="<%= tag.getId() %>"><%= tag.getName() %> (<%= tag.getNumberOf() %>)</li><% } %>
</ul>
<% } %>
</body>
</html>
