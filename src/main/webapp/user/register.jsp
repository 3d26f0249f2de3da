<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Register</title></head><body>
<h1>Register</h1>
<html:errors/>
<jsp:include page="stopwords.jsp"/>
<form method="post" action="${pageContext.request.contextPath}/addUser.do">
  <p>User name <input name="userName" value="<bean:write name="userForm" property="userName" ignore="true"/>"></p>
  <p>First name <input name="firstName" value="<bean:write name="userForm" property="firstName" ignore="true"/>"></p>
  <p>Surname <input name="surName" value="<bean:write name="userForm" property="surName" ignore="true"/>"></p>
  <p>E-mail <input name="email" value="<bean:write name="userForm" property="email" ignore="true"/>"></p>
  <input type="hidden" name="publicationId" value="${publication.id}">
  <input type="submit" value="Register">
</form>
</body></html>
