/*
 * Builds URIs for named REST resources from a properties file on the classpath. The static
 * initializer reads the file once: the endpoint key sets the server endpoint, and every other key
 * maps a resource name to a base URI. A base URI may hold <name> placeholders, which are filled in
 * order from an EntityId's parent ids. Detail URIs append the entity id and list URIs do not.
 * Relative URIs are kept in a cache shared by all instances, and the endpoint is prepended on each
 * call unless a relative URI is asked for, so a later setServerEndPoint also applies to cached
 * entries.
 */
package com.rennofen.tastyclient.resolvers;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DefaultURIResolver implements URIResolver {
	
	protected static final String QUESTION_MARK = "?";
	protected static final String AMPERSAND = "&";
	protected static final String EQUAL = "=";
	protected static final String URI_DELIMITER = "/";
	protected static final String REPLACING_REGXP = "<(\\w)*>";
	protected static final String REPLACING_INIT = "<";
	// Marks list URIs in the cache key, apart from the detail URI of the same resource and id.
	private static final String LIST_KEY_SUFFIX = "[list]";
	private final static String RESOURCE_URI_FILE = "resources-uri.properties";
	private static final String API_SERVER_ENDPOINT = "api.serverEndpoint";
	/**
	 * Static, so setServerEndPoint on any instance changes the endpoint used by all of them and
	 * replaces the value read from the file.
	 */
	protected static String serverEndPoint;
	private static Properties prop = new Properties();
	private static final Map<String, String> resourceBaseURI = new HashMap<String,String>();
	/**
	 * Keys are built by getCacheKey and values are relative URIs without the endpoint; entries are
	 * only added, never removed.
	 */
	private static final Map<String,String> uriCache;
	
	static {
		// Static initializers run in textual order, so prop and resourceBaseURI already exist
		// here; uriCache is assigned afterwards and the loader does not use it.
		readURIFromFile(); //loads the server endpoint and resource base URIs
		uriCache = new HashMap<String, String>();
	}
	
	@Override
	public String resolveBaseURI(String resourceName, boolean relative) throws ResolutionException {
		if (!resourceBaseURI.containsKey(resourceName)) {
			throw new ResolutionException("No base URI found for resource \"" + resourceName
					+ "\" check resources-uri.properties file.");
		}
		
		String relativeURI = resourceBaseURI.get(resourceName);
		
		return (relative?"":serverEndPoint) + relativeURI;
	}
	
	public String resolveDetailURI(String resourceName, ModelEntity entity, boolean relative) throws ResolutionException {
		return resolveDetailURI(resourceName, entity.getEntityId(), relative);
	}

	/**
	 * Resolves the URI of an entity resource of name "resourceName"
	 * if current resource has parent resources, their ids are taken
	 * from the parent ids of the given EntityId
	 */
	@Override
	public String resolveDetailURI(String resourceName, EntityId id, boolean relative) throws ResolutionException{
		//Try to find correspondent URI in cache
		String relativeURI = getCachedURI(resourceName, id);
		
		if (relativeURI != null) {
			return (relative?"":serverEndPoint) + relativeURI;
		}
		
		if (!resourceBaseURI.containsKey(resourceName)) {
			throw new ResolutionException("No base URI found for resource \"" + resourceName
					+ "\" check resources-uri.properties file.");
		}
		
		relativeURI = resourceBaseURI.get(resourceName);
		
		// Example: base URI "user/<userId>/chart/" with parent ids {"7"} and id "3" becomes
		// "user/7/chart/" here and "user/7/chart/3/" once the id is appended.
		if (needsTranslation(relativeURI)){
			relativeURI = translateURI(relativeURI, id.getParentIds());
		}

		//Append Id
		if (id.id != null) {
			// A null id.id leaves the translated base URI unchanged, so the result equals the list
			// URI but is cached under its own key.
			relativeURI += id.id + URI_DELIMITER;
		}
		
		// Cached before the endpoint is added, so the entry stays valid if the endpoint changes.
		storeInCache(resourceName, id, relativeURI);
		
		return (relative?"":serverEndPoint) + relativeURI;
	}
		

	@Override
	public String resolveListURI(String resourceName, EntityId id, boolean relative) throws ResolutionException {
		//Try to find correspondent URI in cache
		String relativeURI = getCachedURI(resourceName + LIST_KEY_SUFFIX, id);
		
		if (relativeURI != null) {
			return (relative?"":serverEndPoint) + relativeURI;
		}
		
		// cache miss: resolve URI
		if (!resourceBaseURI.containsKey(resourceName)) {
			throw new ResolutionException("No base URI found for resource " + resourceName);
		}
		
		relativeURI = resourceBaseURI.get(resourceName);
		
        // Same placeholder filling as for detail URIs but without the id, so
        // "user/<userId>/chart/" with parents {"7"} gives "user/7/chart/".
        if(needsTranslation(relativeURI)){
        	relativeURI =  translateURI(relativeURI, id.getParentIds());
        }  
        
        //Cache this URI
        storeInCache(resourceName + LIST_KEY_SUFFIX, id, relativeURI);
        
		return (relative?"":serverEndPoint) + relativeURI;
	}

	
	
	@Override
	public String resolveSchemeURI(String resourceName, EntityId id, boolean fullURI) throws ResolutionException {
		throw new UnsupportedOperationException("Not implemented");
		
		
	}

	@Override
	public void setServerEndPoint(String serverEndPoint) {
		DefaultURIResolver.serverEndPoint = serverEndPoint;
		
	}

	public String getListResourceExpr() {
		return serverEndPoint;
	}
	
	private void storeInCache(String resourceName, EntityId entityId, String uri) {
		String cacheKey = getCacheKey(resourceName, entityId);
		uriCache.put(cacheKey, uri);
	}
	
	private String getCachedURI(String resourceName, EntityId entityId) {
		String cacheKey = getCacheKey(resourceName, entityId);
		return uriCache.containsKey(cacheKey) ? uriCache.get(cacheKey) : null;
	}
	
	/**
	 * The key is the name, "|" and EntityId.toString(), e.g. "chart|(7//3)"; a null EntityId gives
	 * just "chart|".
	 */
	private String getCacheKey(String resourceName, EntityId entityId) {
		String cacheKey = resourceName + "|";
		if (entityId != null) {
		 cacheKey +=	entityId.toString();
		}
		return cacheKey;
	}
	/*******************************Auxiliary methods ************************/
	protected String translateURI(String uri, String[] parentIds) throws ResolutionException {
		 String translated = uri;	
		
		// With fewer ids than placeholders, the remaining placeholders stay in the URI; extra ids
		// change nothing, because replaceFirst finds no further match.
		if (parentIds ==null || parentIds.length == 0) {
			throw new ResolutionException("According to defined resource URI expression, current resource has parent resources but no parentId was provided calling method getParentId() on entity: " + uri);
		}
	
		final String uriExpression =  "";
			
			if (parentIds ==null || (parentIds.length == 0 && needsTranslation(uriExpression))) {
				throw new ResolutionException("According to defined resource URI expression, current resource has parent resources but no parentId was provided calling method getParentId() on entity:  " + uri);
			}
		
			//Replace each placeholder in order with the parent ids
			for(String str : parentIds) {
				translated = translated.replaceFirst(REPLACING_REGXP,str);
			}
			
			 
		 return translated;
	}

	private boolean needsTranslation(String uri){
		// Any "<" counts as a placeholder start; the full "<word>" pattern is only applied during
		// replacement.
		return uri.contains(REPLACING_INIT);
	}
	
	private static void readURIFromFile() {
		// If the file is missing, getResourceAsStream returns null and load fails. Any exception
		// is caught and printed, and the maps keep whatever was read before the failure, so
		// unknown names later throw ResolutionException.
		try (InputStream in = DefaultURIResolver.class.getClassLoader().getResourceAsStream(RESOURCE_URI_FILE)) {
		prop.load(in);
		final Set<Object> s = prop.keySet();
		  for(Object key: s){
			final String str = (String)key;
			// The endpoint key is matched ignoring case and is not stored as a resource name.
			if( API_SERVER_ENDPOINT.equalsIgnoreCase(str)){
				serverEndPoint = prop.getProperty(API_SERVER_ENDPOINT);
				
			}else{
				resourceBaseURI.put(str, prop.getProperty(str));	
			}

		}
		  
		} catch(Exception e) {
			System.err.println(RESOURCE_URI_FILE + " file not found, make sure this file is in classpath!!");
		}
	}

	public static String getServerEndPoint() {
		return serverEndPoint;
	}
}
