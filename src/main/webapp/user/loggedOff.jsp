<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Logged off</title></head><body>
<h1>Logged off</h1>
<p>You are logged off. <a href="${pageContext.request.contextPath}/user/login.jsp">Log in</a></p>
</body></html>
