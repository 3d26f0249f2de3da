<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Logged in</title></head><body>
<h1>Logged in</h1>
<p id="user">You are logged in as user <span id="userId">${sessionScope.user.id}</span>.</p>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Edit your data</a>
 | <a href="${pageContext.request.contextPath}/user/changePassword.jsp">Change password</a>
 | <a href="${pageContext.request.contextPath}/logoff.do">Log off</a></p>
</body></html>
