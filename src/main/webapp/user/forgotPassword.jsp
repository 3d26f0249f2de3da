<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Forgot password</title></head><body>
<h1>Forgot password</h1>
<html:errors/>
<form method="post" action="${pageContext.request.contextPath}/newPassword.do">
  <p>User name <input name="userName" value="<bean:write name="passwordForm" property="userName" ignore="true"/>"></p>
  <p>E-mail <input name="validateField" value="<bean:write name="passwordForm" property="validateField" ignore="true"/>"></p>
  <input type="submit" value="New password">
</form>
</body></html>
