/*
 * Stand-in for the search server that TagFacade asks over HTTP for tag facet counts: a small
 * HTTP server on localhost (com.sun.net.httpserver) that answers the facet query
 * "<BaseURI>select?facet.field=<structure>_facet&q=*:*&facet=true&qt=tag" with JSON whose
 * facet_counts.facet_fields.<structure>_facet alternates tag id and count. <structure> is the last
 * ":" part of a tagStructures scheme ("topics" for "tag:demo.example,2024:topics"); a tag's count
 * is the number of live articles among its "content" entries; tags without any are left out, the
 * others come by count, highest first. An unknown facet field answers 400.
 */
package neo.xredsys.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SearchServer {
    private URI mBaseURI;
    private HttpServer mServer;

    /** Where the server listens, e.g. "http://localhost:8983/solr/" (the search-url setting). */
    public void setBaseURI(String pBaseURI) {
        mBaseURI = URI.create(pBaseURI);
    }

    public void doStartService() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(mBaseURI.getHost(), mBaseURI.getPort()), 0);
        mServer.createContext(mBaseURI.resolve("select").getPath(), this::answer);
        mServer.start();
    }

    public void doStopService() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private void answer(HttpExchange pExchange) throws IOException {
        String field = null;
        String query = pExchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("facet.field=")) {
                field = URLDecoder.decode(pair.substring("facet.field=".length()), "UTF-8");
            }
        }
        JsonNode structure = field == null || !field.endsWith("_facet") ? null
                : structure(field.substring(0, field.length() - "_facet".length()));
        ObjectNode body = Store.JSON.createObjectNode();
        int status = 200;
        if (structure == null) {
            status = 400;
            body.putObject("error").put("msg", "undefined field " + field).put("code", 400);
        } else {
            body.putObject("responseHeader").put("status", 0);
            counts(structure.path("scheme").asText() + "/",
                   body.putObject("facet_counts").putObject("facet_fields").putArray(field));
        }
        byte[] bytes = Store.JSON.writeValueAsBytes(body);
        pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        pExchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonNode structure(String pName) {
        for (JsonNode structure : Store.get().root().path("tagStructures")) {
            String scheme = structure.path("scheme").asText();
            if (scheme.substring(scheme.lastIndexOf(':') + 1).equals(pName)) {
                return structure;
            }
        }
        return null;
    }

    /** Adds tag id, count pairs of the tags under the scheme prefix, highest count first. */
    private static void counts(String pPrefix, ArrayNode pPairs) {
        List<Object[]> counts = new ArrayList<Object[]>();
        for (JsonNode tag : Store.get().root().path("tags")) {
            if (!tag.path("id").asText().startsWith(pPrefix)) {
                continue;
            }
            int count = 0;
            for (JsonNode content : tag.path("content")) {
                try {
                    count += StoreArticle.get(content.path("article").asInt()).isLive() ? 1 : 0;
                } catch (RuntimeException e) {
                    // an article that is gone is not in the index
                }
            }
            if (count > 0) {
                counts.add(new Object[] {tag.path("id").asText(), count});
            }
        }
        counts.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        for (Object[] count : counts) {
            pPairs.add((String) count[0]).add((Integer) count[1]);
        }
    }
}
