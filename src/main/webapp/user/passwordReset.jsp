<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>New password</title></head><body>
<h1>New password</h1>
<p>The new password of <bean:write name="passwordForm" property="userName"/> is
 <span id="password"><bean:write name="passwordForm" property="password"/></span>.</p>
<p><a href="${pageContext.request.contextPath}/user/login.jsp">Log in</a></p>
</body></html>
