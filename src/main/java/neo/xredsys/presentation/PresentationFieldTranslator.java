/*
 * Converts a stored field value into the form handed to presentation code. translate picks a path
 * from the value's runtime class, the field's numeric type and MIME type, and the pInternal flag:
 * media links and JSON strings are expanded only for external output, lists and maps are copied
 * element by element, collection values become section, tag or plain wrappers, multiselect values
 * are reordered to match the option list, and strings go through getStringValue. Complex maps
 * recurse through rewriteComplexField back into translate for each child field. Subclasses supply
 * field metadata, storage, URI resolution and gzip settings through the abstract hooks.
 */
package neo.xredsys.presentation;

import com.drasatia.common.util.JSONMap;
import com.drasatia.content.ExternalInlineObjectConverter;
import com.drasatia.content.InlineObjectConverter;
import com.drasatia.content.URIHashKeyTranslator;
import com.drasatia.domain.Link;
import com.drasatia.domain.collection.CollectionValue;
import com.drasatia.domain.representation.Definition;
import com.drasatia.domain.representation.RepresentationDefinitionReader;
import com.drasatia.domain.representation.Representations;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.module.CanContainModules;
import com.drasatia.module.Module;
import com.drasatia.storage.Storage;

import gnu.trove.THashMap;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neo.util.GZIPString;
import neo.xredsys.api.IOAtom;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.NoSuchObjectException;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * F must be able to hold modules because translate looks up the representations module on the
 * field itself.
 */
abstract class PresentationFieldTranslator<F extends CanContainModules> {

	protected final Logger mLogger = Logger.getLogger(this.getClass());

	public Object translate(F pField, Object pValue, boolean pInternal)
			throws Exception {
		// The field's name, type and MIME type are read once and reused by every branch.
		String name = this.getName(pField);
		int type = this.getType(pField);
		String mimeType = this.getMimeType(pField);
		Object returnValue = pValue;
		// Transform field value based on the field type and presence.
		if (!pInternal
		    && returnValue instanceof Link && ((Link) returnValue).getRelation().contains("com.drasatia.edit-media")) {
			// Only links whose relation contains the edit-media marker are expanded, and only for
			// external output; internal callers get the Link back.
			returnValue = this.convertLinkToExternalURIMap((Link) returnValue, name);
		} else if (!pInternal && (returnValue instanceof String || returnValue == null)
		    && "application/json".equals(mimeType)) {
				// If there is an image-versions module, post-process representations
				Module module = pField.getModule(URI.create("http://xmlns.drasatia.com/2009/representations"),
					"representations", "type", "image-versions");
				// With the module present even a null value is expanded, because blank JSON is
				// read as an empty map; without it a null stays null.
				if (module != null) {
					returnValue = this.convertRepresentationsToExternalURIMap(pField, (String) returnValue, name);	
				} else if (returnValue != null) {
					// simply deserialize the returnvalue (excluding null - these values are to be ignored)
					returnValue = new JSONMap((String) returnValue);
				}
		} else if (!(returnValue instanceof String) && (returnValue != null || type != 1)) {
			// assume objects are already in the right format
			if (returnValue instanceof List && type == 1) {
				// Deep copying fields
				List<Object> returnList = new ArrayList<Object>();
				// Each list element is converted like a single string value, so a null element
				// picks up the inherited value.
				for (String textString : (List<String>) returnValue) {
					returnList.add(this.getStringValue(pField, textString));
				}
				returnValue = returnList;
			} else if (returnValue instanceof Map && type == 9) {
				// Deep copying fields
				returnValue = Collections.unmodifiableMap(new CaseInsensitiveMap(this
				    .rewriteComplexField((Map<String, Object>) returnValue, pField)));
			} else if (returnValue instanceof List && type == 9) {
				// Deep copying fields
				List caseInsensitiveMapList = new ArrayList();
				for (Map<String, Object> value : (List<Map<String, Object>>) returnValue) {
					// Each map is rewritten through its child fields, then wrapped so keys ignore
					// case and the result cannot be changed.
					caseInsensitiveMapList.add(Collections.unmodifiableMap(new CaseInsensitiveMap(this
					    .rewriteComplexField(value, pField))));
				}
				returnValue = caseInsensitiveMapList;
			} else if (returnValue instanceof Schedule && type == 8) {
				returnValue = new PresentationScheduleImpl((Schedule) returnValue);
			} else if (returnValue instanceof CollectionValue && type == 12) {
				returnValue = this.rewriteCollectionValue(name, (CollectionValue)returnValue);
			} else if (returnValue instanceof List && type == 12) {
				List<PresentationCollectionValue> translated = new ArrayList<PresentationCollectionValue>();
				// rewriteCollectionValue can return null, so the translated list may hold null
				// entries.
				for (CollectionValue value : (List<CollectionValue>) returnValue) {
					translated.add(this.rewriteCollectionValue(name,value));
				}
				returnValue = translated;
			} else if (returnValue instanceof List && type == 5 && this.isMultiSelect(pField)) {
				// Fix the order of the multiselect values
				List<Object> options = this.getOptions(pField);
				// For an array field each element is itself a list of selected values, and each is
				// reordered separately.
				if (this.isArray(pField)) {
					List<List<?>> translated = new ArrayList<List<?>>();
					for (Object value : (List<Object>) returnValue) {
						translated.add(this.fixEnumerationOrder(options, (List<?>) value));
					}
					returnValue = translated;
				} else {
					// Example: options [a, b, c] and value [c, a] give [a, c]; values absent from
					// the options are dropped.
					returnValue = this.fixEnumerationOrder(options, (List<?>) returnValue);
				}
			}
		} else {
			// String based field or rich text field
			String textString = (String) returnValue;
			// Reached by strings and by null with type 1; a null of any other type takes the
			// branch above and comes back unchanged, as do non-string values that match none of
			// its cases.
			returnValue = this.getStringValue(pField, textString);
		}
		return returnValue;
	}

	protected abstract String getName(F pField);

	protected abstract int getType(F pField);

	protected abstract String getMimeType(F pField);

	protected abstract String getInheritedValue(F pField) throws Exception;

	protected abstract boolean isMultiSelect(F pField);

	protected abstract List<Object> getOptions(F pField);

	protected abstract boolean isArray(F pField);

	protected abstract Collection<F> getChildFields(F pField);

	protected abstract IOHashKey getHashKey();
	
	protected abstract String getTitle();

	protected abstract String getUrl();
	
	protected abstract Storage getStorage();
	
	protected abstract URIHashKeyTranslator getURITranslator();
	
	protected abstract Map<String, URI> getResolvedURIs(String pFieldName, String pMimeType);
	
	protected abstract Dimension getOriginalImageDimension();
	
	protected abstract boolean isGzipMode();
	
	protected abstract int getGzipThreshold();
	
	// Helper methods
	
	private List<Object> fixEnumerationOrder(List<Object> pOptions,
			List<?> pValue) {
		// Output follows the option order and holds each option at most once, so duplicates in
		// pValue collapse; each option is checked with contains against the whole value list.
		List<Object> translated = new ArrayList<Object>();
		for (Object option : pOptions) {
			if (pValue.contains(option)) {
				translated.add(option);
			}
		}
		return translated;
	}
	
	private PresentationCollectionValue rewriteCollectionValue(String pFieldName, CollectionValue pCollectionValue) {
		// Internal URIs are parsed as hash keys, tag URIs are tried as structured and then simple
		// tags, and anything else is wrapped as stored.
		if (IOHashKey.isInternalURI(pCollectionValue.getOrigin())) {
			try
			{
				IOHashKey key = IOHashKey.valueOf(pCollectionValue.getOrigin());
				// Object type 2 is a section
				switch (key.getObjectType()) {
					case 2:
						try {
							return new PresentationCollectionValueSection(pCollectionValue.getOrigin(), key.getObjectId(), this.getHashKey());
						} catch (NoSuchObjectException nsoe) {
							// no such object, ignore
						}
						break;
					default:
						if (this.mLogger.isDebugEnabled()) {
							this.mLogger.debug(IOAtom.ObjectType.toObjectType(key.getObjectType()+" is not a supported object type. Will return the value as it's stored in the database"));
						}
						return new PresentationCollectionValueImpl(pCollectionValue);
				}
				// Reached only when the section lookup threw NoSuchObjectException, so a missing
				// section becomes null.
				return null;
			} catch(Exception pCaught) {
				// Any failure while parsing the key or building the value is logged with the field
				// name and yields null rather than propagating.
				this.mLogger.error("Unable to parse '" + pCollectionValue.getValue() + "' from the '" + pFieldName +"' field", pCaught);
				return null;
			}
		}
		else if(this.isTagURI(pCollectionValue.getOrigin())) {
			// A NoSuchObjectException here falls back to a simple tag, and one there falls back to
			// the plain wrapper below.
			try {
				return new PresentationCollectionValueTagStructure(pCollectionValue.getOrigin());
			} catch (NoSuchObjectException ns) {
				// Fall through to try a non-structured collection
			}
			try {
				return new PresentationCollectionValueTag(pCollectionValue.getOrigin());
			} catch (NoSuchObjectException ns) {
				// Fall through to the return below, ignore it
			}
		}
		
		return new PresentationCollectionValueImpl(pCollectionValue);
	}
	
	/**
	 * The match is a substring test anywhere in the path, not a prefix check.
	 */
	private boolean isTagURI(URI pURI) {
		// A null origin, or one without a path, is never treated as a tag.
		return (pURI != null && pURI.getPath() != null && pURI.getPath().contains("tag:"));
	}
	
	private Map<String, Object> convertLinkToExternalURIMap(Link pLink,
			String pFieldName) {
		String mimeType = pLink.getMimeType();
		// make a copy of the map
		Map<String, URI> resolvedURIS = this.getResolvedURIs(pFieldName, mimeType); 
		// Copied so the entries added below leave the resolved map itself untouched; the fixed
		// keys overwrite any resolved entry of the same name.
		Map<String, Object> linkMap = new HashMap<String, Object>(resolvedURIS);  
		linkMap.put("title", this.getTitle());
		linkMap.put("mime-type", mimeType);
		linkMap.put("relation", "media");
		// The prefix test ignores case, so a MIME type such as IMAGE/PNG also gets width, height
		// and original MIME type from storage.
		if (mimeType.toLowerCase().startsWith("image")) {
			this.setMetadata(pLink, linkMap);
		}
		return linkMap;
	}

	private void setMetadata(Link pLink, Map<String, Object> pLinkMap) {
		// Only the width, height and original-mime-type headers are copied, each from its last
		// value; an IOException is logged and the link map is returned without that metadata.
		Storage storage = this.getStorage();
		try {
			List<Storage.Header> headers = storage.getHeaders(pLink.getHref());
			for(Storage.Header header: headers) {
				String key = header.getKey();
				if("width".equals(key) || "height".equals(key)) {
					// A value that is not an integer string throws NumberFormatException, which
					// the IOException handler does not catch.
					Integer value = this.getLastHeaderValueAsInteger(header);
					if(value != null) {
						pLinkMap.put(key, value);
					}			
				} else if("original-mime-type".equals(key)) {
					String value = this.getLastHeaderValueAsString(header);
					if(value != null) {
						pLinkMap.put(key, value);
					}			
				}
			}
		} catch (IOException e) {
			this.mLogger.error("Failed to Extract Metadata from Storage",e);
		}
	}

	/**
	 * Takes the last of the header's values; a null or empty list gives null. Example: values
	 * ["800", "1024"] give 1024.
	 */
	private Integer getLastHeaderValueAsInteger(Storage.Header pHeader) {
		List<Object> values = (List<Object>) pHeader.getValue();
		Object lastValue = (values == null || values.isEmpty() ? null : values.get(values
				.size() - 1));
		return (lastValue == null ? null : Integer.valueOf(lastValue.toString()));
	}

	private String getLastHeaderValueAsString(Storage.Header pHeader) {
		List<Object> values = (List<Object>) pHeader.getValue();
		Object lastValue = (values == null || values.isEmpty() ? null : values.get(values
				.size() - 1));
		return (lastValue == null ? null : lastValue.toString());
	}


	private Map<String, PresentationRepresentation> convertRepresentationsToExternalURIMap(F pField, String pJsonString,
			String pFieldName) {
    // Builds one PresentationRepresentation per definition that has a resolved URI, keyed by
    // definition name. The crop comes from the stored JSON under the definition's own name, then
    // under its parent's name, then the full image when the relevant definition is free crop; with
    // no crop, the source size is derived from the output ratio.
    Representations representations = new RepresentationDefinitionReader().getRepresentationDefinitions(pField);
    Dimension originalImageDimension = this.getOriginalImageDimension();
    Map<String, URI> resolvedURIS = this.getResolvedURIs(pFieldName, "application/json");
    
		// deserialize!
		JSONMap input;
		
		if(!StringUtils.isBlank(pJsonString)) {
	    // jsonstring exists (i.e. this is a bound/updated representation)
	    input = new JSONMap(pJsonString);  
		} else {
		  // no jsonstring (i.e. this is an unbound representation)
		  input = new JSONMap();
		}
    String articleURI = this.getUrl();
    // Sized from the number of definitions in their JSON form; the map may end up smaller because
    // definitions without a URI are skipped.
    THashMap map = new THashMap(representations.getAsJSONMap().size());
    for (Definition definition : representations) {
      URI uri = resolvedURIS.get(definition.getName());
      if (uri != null) {
        // only representations with a resolved URI are included
        Rectangle desiredMask = null;
        // first check if the current name is mentioned in the map
        if(input.containsKey(definition.getName())) {
        	// A crop counts only when it has all four keys x, y, width and height; a partial crop
        	// is ignored.
        	JSONMap crop = input.getAsMap(definition.getName()).getAsMap("crop");
        	if(crop != null && crop.containsKey("x") && crop.containsKey("y") 
        	    && crop.containsKey("width") && crop.containsKey("height")) {
          	desiredMask = new Rectangle(crop.getAsInteger("x"), crop.getAsInteger("y"),
        	      crop.getAsInteger("width"), crop.getAsInteger("height"));
        	}
        }
        if(desiredMask == null) {
          // there is no "crop" for the current representation name, see if's there under the parents name
          if (definition.getParent() != null && input.containsKey(definition.getParent().getName())) {
          	JSONMap crop = input.getAsMap(definition.getParent().getName()).getAsMap("crop");
          	if(crop != null && crop.containsKey("x") && crop.containsKey("y") 
          	    && crop.containsKey("width") && crop.containsKey("height")) {
  	        	desiredMask = new Rectangle(crop.getAsInteger("x"), crop.getAsInteger("y"),
  	        	    crop.getAsInteger("width"), crop.getAsInteger("height"));
          	}
          }
        }
        if(desiredMask == null && originalImageDimension != null) {
          // no crop found; free crop representations use the full image
          Rectangle full = new Rectangle(0, 0, originalImageDimension.width,
              originalImageDimension.height);
          // A child definition uses only its parent's free-crop flag, never its own.
          if (definition.hasParent()) {
            if (definition.getParent().isFreeCrop()) {
              desiredMask = full;
            }
          } else if (definition.isFreeCrop()) {
            desiredMask = full;
          }
        }

        Dimension source;
        Dimension dimensions;
        // With a crop, the source is exactly the cropped area and the output is computed from it.
        if (desiredMask != null) {
          // source w/h is the actual cropped area
          source = new Dimension(desiredMask.width, desiredMask.height);
          dimensions = definition.getOutput(desiredMask);
        } else {
          // no crop known; derive the source from the output ratio
          dimensions = definition.getOutput(new Rectangle(-1, -1, -1, -1));
          // getOutput was given an all -1 rectangle, meaning no known crop. Example: output
          // 400x300 gives ratio 1.33; on a 1000x1000 image that exceeds 1.0, so the source is
          // 1000x750, while output 300x400 (ratio 0.75) gives 750x1000.
          float ratio = 1f * dimensions.width / dimensions.height;
          if (originalImageDimension == null) {
            // image dimensions are not known, use unknown dimensions
            source = new Dimension(-1, -1);
          } else if (ratio > originalImageDimension.width * 1.0D / originalImageDimension.height) {
            // use maximum width, height is limited by cut
            source = new Dimension(originalImageDimension.width, (int) (originalImageDimension.width / ratio));
          } else {
            // use maximum height, width is limited by cut
            source = new Dimension((int) (originalImageDimension.height * ratio),
                originalImageDimension.height);
          }
        }
        // Set values in map
        String uriString = uri.toString(); 
        PresentationRepresentation presentationRepresentation;
        // URIs under the article URL are split into that base and a relative remainder; any other
        // URI keeps an empty base and its full text. Example: base B and URI B + "/img/1" give the
        // remainder "/img/1".
        if(uriString.startsWith(articleURI)) {
        	presentationRepresentation = new PresentationRepresentationImpl(definition.getName(), 
        				articleURI,
        				this.getRelativeURI(uriString, articleURI),
        				dimensions.width, 
        				dimensions.height, 
        				source.width, 
        				source.height);
        } else {
        	presentationRepresentation = new PresentationRepresentationImpl(definition.getName(), 
    				"",
    				uriString,
    				dimensions.width, 
    				dimensions.height, 
    				source.width, 
    				source.height);
        }
        // Add to the map of RepresentationMaps with the name of the representation as key. 
        map.put(definition.getName(), presentationRepresentation);
      }
    }
		return map;
	}

	
	private String getRelativeURI(String pAbsoluteURI, String pBaseURI) {
		String relativeURI = StringUtils.removeStart(
				pAbsoluteURI, pBaseURI);
		// removeStart returns the input unchanged when it does not begin with the base; the result
		// is copied into a new String instance.
		return new String(relativeURI.toCharArray());
	}	

	private Object getStringValue(F pField, String pTextString) throws Exception {
		// A null value is replaced by the field's inherited value before any conversion, so an
		// inherited rich text value is converted too.
		String returnvalue = pTextString;
		if (returnvalue == null) {
			returnvalue = this.getInheritedValue(pField);
		}
		// handle rich text fields
		if (pField != null
				&& !StringUtils.isBlank(returnvalue)
				&& "application/xhtml+xml".equals(
						this.getMimeType(pField))) {
			// Only non-blank XHTML is converted, rewriting inline objects to external URIs through
			// the subclass's translator.
			returnvalue = InlineObjectConverter.translate(returnvalue,
					new ExternalInlineObjectConverter(this.getURITranslator(), false));
		}
		// Non-empty text may be returned as a GZIPString using the subclass's threshold; null and
		// empty strings always come back as plain values.
		if (!StringUtils.isEmpty(returnvalue)) {
			return (this.isGzipMode() ?  new GZIPString(returnvalue,this.getGzipThreshold()) : returnvalue);
		}
		return returnvalue;
	}
	

	private Map<String, Object> rewriteComplexField(
			Map<String, Object> pComplexMap, F pField) throws Exception {
		// Only keys that match a child field name and hold non-null values survive; other entries
		// of the input map are dropped.
		Map<String, Object> rewrittenMap = new HashMap<String, Object>(
				pComplexMap.size());

		// Run all sub-fields through the same procedure.
		Collection<F> childFields = this.getChildFields(pField);
		for (F childField : childFields) {
			String name = this.getName(childField);
			String mimeType = this.getMimeType(childField);
			Object value = pComplexMap.get(name);
			if (value != null) {
				// XHTML child values skip inheritance and gzip and only get inline object
				// conversion; every other child goes through translate as external output, so
				// nested lists and maps recurse.
				if ("application/xhtml+xml".equals(
						mimeType)) {
					// rich text field
					String xhtml = (String) value;
					if (!StringUtils.isBlank(xhtml)) {
						value = InlineObjectConverter.translate(xhtml,
								new ExternalInlineObjectConverter(this.getURITranslator(), false));
					}
				} else {
					value = this.translate(childField, value, false);
				}
				rewrittenMap.put(name, value);
			}
		}
		return rewrittenMap;
	}

}
