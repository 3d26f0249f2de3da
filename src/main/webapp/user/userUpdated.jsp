<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Saved</title></head><body>
<h1>Saved</h1>
<p>Your data was saved.</p>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Your data</a></p>
</body></html>
