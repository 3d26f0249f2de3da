/*
 * Builds a tag cloud for a structure by asking a Solr "select" handler for facet counts on the
 * field "<structure>_facet". Each returned id/count pair becomes a tag, loaded through the
 * presentation loader, and the list is sorted by the caller's comparator or by name. The HTTP
 * client, base URI and loader are injected through setters, and startService refuses to start
 * unless all three are set. On a non-200 status or an I/O error the caller gets an empty cloud and
 * the error is only logged.
 */
package neo.xredsys.presentation;

import com.drasatia.common.util.JSONMap;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import neo.nursery.AbstractNurseryService;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class TagFacade extends AbstractNurseryService implements TagCloudProvider {

   public static final String CLASS_VERSION = "$Change: 146988 $ $DateTime: 2013/12/12 09:18:59 $ $Author: builduser $";
   /**
    * Transient, so a deserialized instance has no logger until one is assigned again.
    */
   protected transient Logger mLogger = Logger.getLogger(getClass());

   private String solrBaseURI;

   private HttpClient httpClient;

   private PresentationLoader presentationLoader;

   public void setSolrBaseURI(final String solrBaseURI) {
      this.solrBaseURI = solrBaseURI;
   }

   public String getSolrBaseURI() {
      return solrBaseURI;
   }

   public void setHttpClient(final HttpClient pHttpClient) {
      httpClient = pHttpClient;
   }

   public HttpClient getHttpClient() {
      return httpClient;
   }

   public void setPresentationLoader(PresentationLoader presentationLoader) {
      this.presentationLoader = presentationLoader;
   }

   public PresentationLoader getPresentationLoader() {
      return presentationLoader;
   }

   /**
    * Fails fast with an IllegalArgumentException naming the missing setting, so getCloud never
    * runs against a null client, loader or base URI.
    */
   protected final void startService() throws IllegalStateException, IllegalArgumentException, Exception {
      Validate.notEmpty(getSolrBaseURI(), "'Solr Base URI' is not set, will not start the '" + getClass().getName() + "' service");
      Validate.notNull(getPresentationLoader(), "'Presentation Loader' is not set, will not start the '" + getClass().getName() + "' service");
      Validate.notNull(getHttpClient(), "'HttpClient' is not set, will not start the '" + getClass().getName() + "' service");
   }

   protected final void stopService() throws IllegalStateException, Exception {
   }

   /**
    * Default order is String.compareTo on the tag names, which is case-sensitive, so "Zebra" sorts
    * before "apple".
    */
   public TagCloud getCloud(String pStructureName) {
      return getCloud(pStructureName, new Comparator<PresentationCloudTag>() {
         public int compare(PresentationCloudTag pCompare, PresentationCloudTag pTo) {
            return pCompare.getName().compareTo(pTo.getName());
         }
      });
   }

   public TagCloud getCloud(String pStructureName, Comparator<PresentationCloudTag> pComparator) {
      URI query = URI.create(getSolrBaseURI()).resolve("select");
      GetMethod method = new GetMethod(query.toString());
      final String facetField = pStructureName + "_facet";
      NameValuePair[] params = {
            new NameValuePair("facet.field", facetField),
            new NameValuePair("q", "*:*"),
            new NameValuePair("facet", "true"),
            new NameValuePair("qt", "tag") };
      method.setQueryString(params);
      // Shared with the cloud, so getNumberOfContentItems sees the sum built up in the loop below.
      final AtomicInteger total = new AtomicInteger();
      ListTagCloud result = new ListTagCloud(total);
      try {
         // A non-200 status falls through without an exception, leaving the cloud empty with a
         // total of 0.
         final int statusCode = getHttpClient().executeMethod(method);
         if (statusCode == 200) {
            JSONMap map = new JSONMap(method.getResponseBodyAsString());
            JSONMap.JSONList hits = map.getAsMap("facet_counts").getAsMap("facet_fields").getAsList(facetField);
            // Facet entries alternate between the tag id and its count
            Iterator hitIterator = hits.iterator();
            while (hitIterator.hasNext()) {
               // The id string is parsed as a URI and resolved to a full tag through the loader,
               // and the following element is its count.
               CloudTag tag = new CloudTag(getPresentationLoader().getTag(URI.create((String) hitIterator.next())), (Integer) hitIterator.next());
               result.add(tag);
               // Running sum of all facet counts, so counts 3 and 5 give getNumberOfContentItems 8
               // while getNumberOfTags is 2.
               total.set(total.get() + tag.getNumberOf());
            }
            // Sorting happens only after a successful response, since there is nothing to order
            // otherwise.
            Collections.sort(result, pComparator);
         }
      } catch (HttpException pCaught) {
         mLogger.error("Error in getting hold of solr", pCaught);
      } catch (IOException pCaught) {
         mLogger.error("Error in reading result", pCaught);
      } finally {
         // Runs on success and on every failure, so the connection always goes back to the
         // HttpClient.
         method.releaseConnection();
      }
      return result;
   }

   /**
    * A sortable list of tags that also serves as the TagCloud: the tag count is the list size, and
    * the content-item count is the total built up in getCloud.
    */
   private class ListTagCloud extends ArrayList<PresentationCloudTag> implements TagCloud {

      private AtomicInteger numberOfTags;

      public ListTagCloud(AtomicInteger pNumberOfTags) {
         numberOfTags = pNumberOfTags;
      }

      public int getNumberOfContentItems() {
         return numberOfTags.get();
      }

      public int getNumberOfTags() {
         return size();
      }
   }

   /**
    * Wraps a loaded PresentationTag with the facet count from Solr and passes identity, name,
    * parent and description through to it. Children are not supported, and relevance is always 0.
    */
   private class CloudTag implements PresentationCloudTag {

      private final int count;
      private final PresentationTag tag;

      public CloudTag(PresentationTag pTag, int pCount) {
         count = pCount;
         tag = pTag;
      }

      public URI getId() {
         return tag.getId();
      }

      public String getName() {
         return tag.getName();
      }

      public PresentationTag getParent() {
         return tag.getParent();
      }

      public int getNumberOf() {
         return count;
      }

      public List<PresentationTag> getChildren() {
         throw new UnsupportedOperationException("Not Implemented");
      }

      public double getRelevance() {
         return 0;
      }

      public String getDescription() {
         return tag.getDescription();
      }
   }
}
