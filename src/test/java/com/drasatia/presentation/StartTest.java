package com.drasatia.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1 and J4: the webapp starts as the program joins it and renders the root section's pool. */
public class StartTest
{
    @Test
    public void rootSectionRendersItsPool () throws Exception
    {
        Webapp.Response page = Webapp.get ("/");
        assertEquals (200, page.status);
        String body = page.body ();
        assertTrue (body, body.contains ("<h1>Front</h1>"));
        assertTrue (body, body.contains ("<a href=\"http://localhost:8080/news/\">News</a>"));
        assertTrue (body, body.contains (">First story</a>"));
    }
}
