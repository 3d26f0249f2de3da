<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Password changed</title></head><body>
<h1>Password changed</h1>
<p>Your password was changed.</p>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Your data</a></p>
</body></html>
