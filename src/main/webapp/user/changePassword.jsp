<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Change password</title></head><body>
<h1>Change password</h1>
<html:errors/>
<form method="post" action="${pageContext.request.contextPath}/setPassword.do">
  <p>Current password <input type="password" name="oldPassword"></p>
  <p>New password <input type="password" name="password"></p>
  <p>Again <input type="password" name="confirmPassword"></p>
  <input type="submit" value="Change">
</form>
</body></html>
