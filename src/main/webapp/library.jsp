<%@ page contentType="text/plain; charset=UTF-8" import="java.util.*,neo.xredsys.api.*,neo.xredsys.presentation.*" %><%--
  What a template gets from the presentation loader for objects named by id, one block per
  parameter: article (with pub, stale, field), live (with pub), section, pool (with pub), list, latest (a
  publication id).
--%><%!
    int number(HttpServletRequest request, String name, int otherwise) {
        String value = request.getParameter(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    String titles(Collection<?> articles) {
        StringBuilder text = new StringBuilder();
        for (Object article : articles) text.append(text.length() == 0 ? "" : ", ").append(((PresentationArticle) article).getTitle());
        return text.toString();
    }
%><%
    PresentationLoader loader = (PresentationLoader) application.getAttribute("com.drasatia.presentation.PresentationLoader");
    int pub = number(request, "pub", -1);
    if (request.getParameter("article") != null) {
        int id = number(request, "article", 0);
        PresentationArticle article = request.getParameter("stale") != null
            ? loader.getArticle(id, pub, Boolean.parseBoolean(request.getParameter("stale")))
            : pub > 0 ? loader.getArticle(id, pub) : loader.getArticle(id);
        if (article == null) {
            out.println("article: none");
        } else {
            out.println("article: " + article.getId() + " " + article.getFieldElement("TITLE") + " (" + article.getArticleTypeName() + ", " + article.getStateName() + (article.isLive() ? ", live" : ", not live") + ")");
            out.println("publication: " + article.getPublicationId() + (article.isOwner() ? " (owner)" : " (variant)"));
            out.println("url: " + article.getUrl() + " owner url: " + article.getOwnerUrl());
            out.println("home: " + article.getHomeSection().getName() + " owner home: " + article.getOwnerHomeSection().getName());
            StringBuilder sections = new StringBuilder();
            for (Section section : article.getSections()) sections.append(section.getName()).append(article.inSection(section.getId()) ? "; " : " (not in); ");
            out.println("sections: " + sections);
            out.println("author: " + (article.getAuthor() == null ? "none" : article.getAuthor().getFirstName()) + " fields: " + article.getFieldNames().size());
            out.println("related: " + titles(article.getArticles()));
            if (request.getParameter("field") != null) {
                Object value = article.getFields().get(request.getParameter("field")).getValue();
                out.println("field: " + value + (value == null ? "" : " (" + value.getClass().getSimpleName() + ")"));
            }
        }
    }
    if (request.getParameter("live") != null) {
        out.println("live: " + loader.isArticleLive(number(request, "live", 0), pub));
    }
    if (request.getParameter("section") != null) {
        PresentationSection section = loader.getPresentationSection(number(request, "section", 0));
        PresentationPool active = section.getActivePool();
        out.println("section: " + section.getName() + " parent: " + (section.getParent() == null ? "none" : section.getParent().getName()));
        StringBuilder subSections = new StringBuilder();
        for (Object sub : section.getSubSections()) subSections.append(((PresentationSection) sub).getName()).append("; ");
        out.println("subsections: " + subSections);
        out.println("active pool: " + (active == null ? "none" : active.getId() + " " + titles(active.getPresentationArticles())));
    }
    if (request.getParameter("pool") != null) {
        PresentationPool pool = loader.getPool(number(request, "pool", 0), pub);
        out.println("pool: " + pool.getId() + " of section " + pool.getSectionId() + " root " + pool.getRootElement().getType() + " articles: " + titles(pool.getPresentationArticles()));
    }
    if (request.getParameter("list") != null) {
        PresentationList list = loader.getList(number(request, "list", 0), pub);
        List<PresentationArticle> articles = list.getPresentationArticles();
        out.println("list: " + list.getName() + " " + articles.size() + " live: " + titles(articles));
        String after;
        try {
            after = list.getPresentationArticle(articles.size()).getTitle();
        } catch (IndexOutOfBoundsException e) {
            after = "none";
        }
        out.println("after the end: " + after);
    }
    if (request.getParameter("latest") != null) {
        out.println("latest: " + titles(loader.getLatestArticles(new LatestArticlesQuery(number(request, "latest", 0)))));
    }
%>
