<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Your page</title></head><body>
<h1>Your page</h1>
<p>You are logged in as user <span id="userId">${sessionScope.user.id}</span>,
 <span id="userName">${sessionScope.user.userName}</span> (<span id="name">${sessionScope.user.firstName} ${sessionScope.user.surName}</span>).</p>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Edit your data</a>
 | <a href="${pageContext.request.contextPath}/logoff.do">Log off</a></p>
</body></html>
