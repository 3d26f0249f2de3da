<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Registered</title></head><body>
<h1>Registered</h1>
<p>User <span id="userName"><bean:write name="userForm" property="userName"/></span>
 (id <span id="id"><bean:write name="userForm" property="id"/></span>) was created.
 Your password is <span id="password"><bean:write name="userForm" property="password"/></span>.</p>
<p><a href="${pageContext.request.contextPath}/user/login.jsp">Log in</a></p>
</body></html>
