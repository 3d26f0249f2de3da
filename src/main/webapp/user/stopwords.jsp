<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, java.util.Iterator, org.apache.struts.util.ResponseUtils" %>
<%-- The fields in which AddUserAction / UpdateUserAction found stopwords, with the words found. --%>
<% Map found = (Map) request.getAttribute("drasatia-profile-stopword-occurrences");
   if (found != null && !found.isEmpty()) { %>
<ul class="stopwords">
<% for (Iterator it = found.entrySet().iterator(); it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
  <li>Not allowed in <%= ResponseUtils.filter(String.valueOf(e.getKey())) %>: <%= ResponseUtils.filter(String.valueOf(e.getValue())) %></li>
<% } %>
</ul>
<% } %>
