<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Log in</title></head><body>
<h1>Log in</h1>
<html:errors/>
<form method="post" action="${pageContext.request.contextPath}/login.do">
  User name <input name="userName" value="<bean:write name="loginForm" property="userName" ignore="true"/>">
  Password <input type="password" name="password">
  <input type="submit" value="Log in">
</form>
<p><a href="${pageContext.request.contextPath}/user/register.jsp">Register</a>
 | <a href="${pageContext.request.contextPath}/user/forgotPassword.jsp">Forgot password</a></p>
</body></html>
