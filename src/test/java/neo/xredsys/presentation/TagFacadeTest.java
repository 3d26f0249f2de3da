/*
 * Checks TagFacade.getCloud against a local HTTP server from the JDK, which records each query
 * string and answers with a fixed status and body. Facet pairs in the answer become cloud tags,
 * named through a fake presentation loader and sorted by name or by a given comparator. An empty
 * facet list, an error status and an unreachable server each give an empty cloud. Pooled
 * connections are also checked to be released after failing answers.
 */
package neo.xredsys.presentation;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.junit.After;
import org.junit.Test;

import com.drasatia.presentation.Fakes;
import com.sun.net.httpserver.HttpServer;

/** TagFacade.getCloud: the facet query, pairs to cloud tags, counts, and empty or failing answers. */
public class TagFacadeTest
{
    /**
     * Null until facade(int, String) starts one; stopped after each test.
     */
    private HttpServer mServer;
    private final List<String> mQueries = new ArrayList<String> ();

    /** A facade over a search server that answers each select with pStatus and pBody. */
    private TagFacade facade (final int pStatus, final String pBody) throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back for the base URI.
        mServer = HttpServer.create (new InetSocketAddress ("localhost", 0), 0);
        mServer.createContext ("/solr/select", exchange -> {
            mQueries.add (exchange.getRequestURI ().getQuery ());
            // The declared length is the byte count of the UTF-8 body, so it matches exactly what
            // is written before the exchange closes.
            byte[] bytes = pBody.getBytes ("UTF-8");
            exchange.sendResponseHeaders (pStatus, bytes.length);
            exchange.getResponseBody ().write (bytes);
            exchange.close ();
        });
        mServer.start ();
        return facade ("http://localhost:" + mServer.getAddress ().getPort () + "/solr/");
    }

    private static TagFacade facade (String pBaseURI)
    {
        TagFacade facade = new TagFacade ();
        facade.setSolrBaseURI (pBaseURI);
        facade.setHttpClient (new HttpClient ());
        // Each tag's name is its identifier's scheme-specific part without the first two
        // characters; "tag:t/b" has part "t/b", giving name "b".
        facade.setPresentationLoader (Fakes.fake (PresentationLoader.class, "getTag", (Function<Object[], Object>) args -> {
                URI id = (URI) args[0];
                return new AbstractPresentationTag (id, id.getSchemeSpecificPart ().substring (2))
                {
                    // Parent, children and relevance are never read by these tests, so they answer
                    // null or zero.
                    public PresentationTag getParent () { return null; }
                    public List<PresentationTag> getChildren () { return null; }
                    public double getRelevance () { return 0; }
                };
            }));
        return facade;
    }

    @After
    public void stop ()
    {
        if (mServer != null)
        {
            mServer.stop (0);
        }
    }

    /**
     * Joins each tag's name and count followed by a space, e.g. "a2 b5 c1 ".
     */
    private static String names (TagCloud pCloud)
    {
        StringBuilder names = new StringBuilder ();
        for (PresentationCloudTag tag : pCloud)
        {
            names.append (tag.getName ()).append (tag.getNumberOf ()).append (' ');
        }
        return names.toString ();
    }

    @Test
    public void facetPairsBecomeSortedCloudTagsWithCounts () throws Exception
    {
        TagFacade facade = facade (200, "{\"facet_counts\":{\"facet_fields\":{\"topics_facet\":[\"tag:t/b\",5,\"tag:t/c\",1,\"tag:t/a\",2]}}}");
        TagCloud cloud = facade.getCloud ("topics");
        // The query asks for the field named after the cloud plus "_facet", over all documents
        // (q=*:*), with facet=true and qt=tag.
        assertEquals ("facet.field=topics_facet&q=*:*&facet=true&qt=tag", mQueries.get (0));
        // Tags come out sorted by name, not in the answer's order.
        assertEquals ("a2 b5 c1 ", names (cloud));
        assertEquals (3, cloud.getNumberOfTags ());
        // 8 is the sum of the counts 5, 1 and 2; the number of tags is the number of pairs.
        assertEquals (8, cloud.getNumberOfContentItems ());
        // A reversed name comparator turns the same answer into "c1 b5 a2 ".
        assertEquals ("c1 b5 a2 ", names (facade.getCloud ("topics", Collections.reverseOrder ((x, y) -> x.getName ().compareTo (y.getName ())))));
    }

    @Test
    public void emptyOrFailingAnswersGiveAnEmptyCloud () throws Exception
    {
        TagCloud empty = facade (200, "{\"facet_counts\":{\"facet_fields\":{\"topics_facet\":[]}}}").getCloud ("topics");
        assertEquals ("", names (empty));
        assertEquals (0, empty.getNumberOfTags () + empty.getNumberOfContentItems ());
        // The first server is stopped before the next starts, while mQueries keeps every query
        // across both.
        stop ();
        TagFacade failing = facade (400, "{\"error\":{\"msg\":\"undefined field nothing_facet\"}}");
        TagCloud failed = failing.getCloud ("nothing");
        assertEquals ("", names (failed));
        assertEquals (0, failed.getNumberOfTags () + failed.getNumberOfContentItems ());
        // Each answer gives its connection back to the pool (two a host), so a third request still gets one.
        HttpClient pooled = new HttpClient (new MultiThreadedHttpConnectionManager ());
        // With a 1000 ms wait for a free connection, an unreleased connection would make the third
        // request fail after a second instead of hanging.
        pooled.getParams ().setConnectionManagerTimeout (1000);
        failing.setHttpClient (pooled);
        for (int i = 0; i < 3; i++)
        {
            failing.getCloud ("nothing");
        }
        // Five queries in all: one for the empty answer, one for the first failing call and three
        // from the loop.
        assertEquals (5, mQueries.size ());
        int closedPort;
        // Nothing listens on this port once the socket closes, so the facade's request is refused.
        try (ServerSocket socket = new ServerSocket (0))
        {
            closedPort = socket.getLocalPort ();
        }
        TagCloud unreachable = facade ("http://localhost:" + closedPort + "/solr/").getCloud ("topics");
        assertEquals (0, unreachable.getNumberOfTags () + unreachable.getNumberOfContentItems ());
    }
}
