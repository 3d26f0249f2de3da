<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Profile deleted</title></head><body>
<h1>Profile deleted</h1>
<p>The profile was deleted.</p>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Your data</a></p>
</body></html>
