<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Deleted</title></head><body>
<h1>Deleted</h1>
<p>Your user was deleted.</p>
<p><a href="${pageContext.request.contextPath}/user/register.jsp">Register</a></p>
</body></html>
