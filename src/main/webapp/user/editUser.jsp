<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator, com.drasatia.profile.presentation.struts.*, org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%! /** HTML-escaped, empty for null. */
    static String h(String pValue) { return pValue == null ? "" : ResponseUtils.filter(pValue); } %>
<html><head><title>Your data</title></head><body>
<h1>Your data</h1>
<html:errors/>
<jsp:include page="stopwords.jsp"/>
<form method="post" action="${pageContext.request.contextPath}/updateUser.do">
  <input type="hidden" name="id" value="<bean:write name="userForm" property="id" ignore="true"/>">
  <input type="hidden" name="userName" value="<%= session.getAttribute("user") == null ? "" : h(((RepresentativeUser) session.getAttribute("user")).getUserName()) %>">
  <input type="hidden" name="publicationId" value="<bean:write name="userForm" property="publicationId" ignore="true"/>">
  <p>First name <input name="firstName" value="<bean:write name="userForm" property="firstName" ignore="true"/>"></p>
  <p>Surname <input name="surName" value="<bean:write name="userForm" property="surName" ignore="true"/>"></p>
  <p>E-mail <input name="email" value="<bean:write name="userForm" property="email" ignore="true"/>"></p>
  <p>Address <input name="address" value="<bean:write name="userForm" property="address" ignore="true"/>"></p>
  <p>Post number <input name="postNumber" value="<bean:write name="userForm" property="postNumber" ignore="true"/>">
     Post place <input name="postPlace" value="<bean:write name="userForm" property="postPlace" ignore="true"/>"></p>
  <p>Phone <input name="phone" value="<bean:write name="userForm" property="phone" ignore="true"/>">
     Mobile <input name="mobilePhone" value="<bean:write name="userForm" property="mobilePhone" ignore="true"/>"></p>
  <p>Description <input name="description" value="<bean:write name="userForm" property="description" ignore="true"/>"></p>
<%-- One block per profile (keyed by its title): type, home section, id and its field values. --%>
<% AbstractUserForm form = (AbstractUserForm) request.getAttribute("userForm");
   if (form != null) for (Iterator keys = form.getProfiles().getKeys().iterator(); keys.hasNext();) {
     String key = (String) keys.next();
     Profile profile = form.getProfiles().getItem(key);
     String prefix = "profiles.item(" + key + ")"; %>
  <fieldset><legend>Profile <%= h(key) %></legend>
    <input type="hidden" name="<%= h(prefix) %>.id" value="<%= h(profile.getId()) %>">
    <input type="hidden" name="<%= h(prefix) %>.articleType" value="<%= h(profile.getArticleType()) %>">
    <input type="hidden" name="<%= h(prefix) %>.homeSectionId" value="<%= h(profile.getHomeSectionId()) %>">
<%   for (Iterator names = new java.util.TreeSet(profile.getAttributeNames()).iterator(); names.hasNext();) {
       String name = (String) names.next(); %>
    <p><%= h(name) %> <input name="<%= h(prefix + ".attribute(" + name + ")") %>" value="<%= h(profile.getAttribute(name)) %>"></p>
<%   } %>
  </fieldset>
<% } %>
  <input type="submit" value="Save">
</form>
<% if (form != null) for (Iterator keys = form.getProfiles().getKeys().iterator(); keys.hasNext();) {
     String key = (String) keys.next(); %>
<form method="post" action="${pageContext.request.contextPath}/deleteProfile.do">
  <input type="hidden" name="title" value="<%= h(key) %>">
  <input type="submit" value="Delete profile <%= h(key) %>">
</form>
<% } %>
<form method="post" action="${pageContext.request.contextPath}/deleteUser.do">
  <input type="submit" value="Delete me">
</form>
<p><a href="${pageContext.request.contextPath}/user/changePassword.jsp">Change password</a>
 | <a href="${pageContext.request.contextPath}/logoff.do">Log off</a></p>
</body></html>
