<%@ page contentType="text/html; charset=UTF-8" import="neo.xredsys.presentation.*" %><%
    /* A site user by id (?id=400), whether a member of a group (&group=...), and the user's profiles. */
    PresentationLoader loader = (PresentationLoader) application.getAttribute("com.drasatia.presentation.PresentationLoader");
    PresentationUser user = loader.getUser(Integer.parseInt(request.getParameter("id")));
    String group = request.getParameter("group");
%><!DOCTYPE html>
<html>
<head><title><%= user.getUserName() %></title></head>
<body>
<h1><%= user.getFirstName() %> <%= user.getSurName() %> (<%= user.getUserName() %>)</h1>
<p class="email"><%= user.getEmail() %></p>
<% if (group != null) { %><p class="member"><%= group %>: <%= user.isMember(group) %></p><% } %>
<ul class="profiles">
<% for (Object o : user.getProfiles()) { PresentationProfile profile = (PresentationProfile) o; %>
<li><a href="<%= profile.getUrl() %>"><%= profile.getProfileName() %></a>: <%= profile.getFieldElement("BODY") %></li>
<% } %>
</ul>
</body>
</html>
