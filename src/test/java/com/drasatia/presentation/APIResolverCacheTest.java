package com.drasatia.presentation;

import static com.drasatia.presentation.ContentFile.await;
import static com.drasatia.presentation.ContentFile.edit;
import static com.drasatia.presentation.ContentFile.find;
import static com.drasatia.presentation.ContentFile.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import neo.nursery.GlobalBus;
import neo.util.bus.ComponentBus;
import neo.util.bus.Payload;

import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * J24: the APIResolver's cached article URL and section path lookups follow article and section
 * events, and the clear-all-caches bus message flushes them.
 */
public class APIResolverCacheTest
{
    @Test
    public void lookupsFollowEventsAndTheClearAllCachesMessage () throws Exception
    {
        // misses are cached too
        assertEquals (404, Webapp.get ("/news/renamed-story").status);
        assertEquals (404, Webapp.get ("/news/mint-tea").status);
        assertEquals (404, Webapp.get ("/headlines/").status);

        // renamed article URL: the new one is preloaded, the old one redirects to it; so is a new article's
        edit (root -> {
            find (root, "articles", 101).withArray ("uris").insert (0, "renamed-story");
            ObjectNode tea = find (root, "articles", 100).deepCopy ().put ("id", 120);
            tea.with ("fields").put ("TITLE", "Mint tea");
            tea.putArray ("uris").add ("mint-tea");
            root.withArray ("articles").add (tea);
        });
        assertEquals (200, await ("/news/renamed-story", r -> r.status == 200).status);
        assertTrue (await ("/news/mint-tea", shows ("<h1>Mint tea</h1>")).body ().contains ("<h1>Mint tea</h1>"));
        Webapp.Response old = await ("/news/second-story", r -> r.status == 301);
        assertEquals ("http://localhost:8080/news/renamed-story", old.header ("Location"));

        // a section event flushes the section paths
        edit (root -> find (root, "sections", 11).put ("directoryName", "headlines"));
        assertTrue (await ("/headlines/", shows ("<h1>News</h1>")).body ().contains ("<h1>News</h1>"));

        // a change the engine tells nobody of (the root section) shows after the bus message
        edit (root -> find (root, "publications", 1).put ("rootSection", 11));
        Thread.sleep (1500);
        assertTrue (Webapp.get ("/").body ().contains ("<h1>Front</h1>"));
        ((ComponentBus) GlobalBus.getGlobalBus ().lookup ("/neo/util/bus/ComponentBus"))
            .sendPayload (new Payload ("com.drasatia.cache.clearallcaches"));
        assertTrue (Webapp.get ("/").body ().contains ("<h1>News</h1>"));
    }
}
