package com.drasatia.profile.presentation.struts;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drasatia.presentation.Webapp;

/** A browser on the running webapp that keeps its session cookie and posts forms. */
final class Visitor
{
    private static int sCount;
    String cookie;
    String userName;
    String password;

    /** The body of a form post (pairs of name and value) to path, or of a GET when none is given. */
    String post (String pPath, String... pNamesAndValues) throws Exception
    {
        StringBuilder body = new StringBuilder ();
        for (int i = 0; i < pNamesAndValues.length; i += 2)
        {
            body.append (i == 0 ? "" : "&").append (URLEncoder.encode (pNamesAndValues[i], "UTF-8"))
                .append ('=').append (URLEncoder.encode (pNamesAndValues[i + 1], "UTF-8"));
        }
        Map<String, String> headers = cookie == null ? Collections.<String, String>emptyMap ()
                                                     : Collections.singletonMap ("Cookie", cookie);
        Webapp.Response response = Webapp.request (pNamesAndValues.length == 0 ? "GET" : "POST", pPath,
                                                   pNamesAndValues.length == 0 ? null : body.toString (), headers);
        String set = response.header ("Set-Cookie");
        if (set != null)
        {
            cookie = set.split (";")[0];
        }
        return response.body ();
    }

    /** Registers a new user with one profile "Page" and returns its generated password. */
    static String register (String pUserName, String pEmail) throws Exception
    {
        String page = new Visitor ().post ("/addUser.do", "userName", pUserName, "surName", "Tester",
            "email", pEmail, "publicationId", "1", "profiles.item(Page).articleType", "profile",
            "profiles.item(Page).homeSectionId", "10", "profiles.item(Page).attribute(BODY)", "Hello");
        return find (page, "id=\"password\">([^<]+)<");
    }

    /** A visitor logged in as a newly registered user whose name starts with pPrefix. */
    static Visitor newUser (String pPrefix) throws Exception
    {
        Visitor visitor = new Visitor ();
        visitor.userName = pPrefix + (++sCount);
        visitor.password = register (visitor.userName, visitor.userName + "@example.com");
        visitor.post ("/login.do", "userName", visitor.userName, "password", visitor.password);
        return visitor;
    }

    static String find (String pText, String pRegex)
    {
        Matcher matcher = Pattern.compile (pRegex).matcher (pText);
        return matcher.find () ? matcher.group (1) : null;
    }
}
