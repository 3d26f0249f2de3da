<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Error</title></head><body>
<h1>Error</h1>
<html:errors/>
<p><a href="${pageContext.request.contextPath}/populateUser.do">Back to your data</a></p>
</body></html>
