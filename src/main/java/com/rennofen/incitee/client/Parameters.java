/*
 * Holds the compile-time constants shared across the client: feature switches, search, zoom and
 * paging numbers, agreement and partner URLs, the action bar theme and colour, the endpoint key
 * and resource file name, string keys for stored user and security settings, and names with
 * version numbers for four databases. Nothing is computed at runtime. Static final primitives and
 * strings are inlined into the classes that use them, so a change only takes effect once those
 * classes are recompiled.
 */
package com.rennofen.incitee.client;

public class Parameters {

	/*
	 * Configurable parameters for the application behaviour
	 */
	public static final boolean SHOW_VERSION = true;
	/**
	 * Zoom level, search distances, page size and offset are plain numbers whose units are set by
	 * the code that reads them.
	 */
	public static final int MAP_MIN_ZOOM_LEVEL_TO_SEARCH = 10;
	public static final int DEFAULT_SEARCH_DISTANCE = 500;
	public static final int EXPANDED_SEARCH_DISTANCE = 20000;
	public static final int DEFAULT_LIST_PAGESIZE = 20;
	public static final int DEFAULT_LIST_OFFSET = 0;
	public static final int MINIMUM_PASSWORD_LENGTH = 6;
	public static final int MAP_INITIAL_ZOOM = 18;
	public static final boolean SHOW_AGREEMENT_ALWAYS_IF_NOT_REGISTERED = false;
	public static final boolean SHOW_AGREEMENT_ON_STARTUP = true;
	public static final int MAX_ICON_DIMENSION = 150;
	public static final boolean SHOW_TREASURE_LEGAL_NOTICE = true;

	// Constants with the urls of the agreements
	public static final String URL_TOS_CLIENT = "http://www.vendor.example/service_agreement.html";
	public static final String URL_TOS_USER = "http://www.vendor.example/license_agreement.html";

	/*
	 * Theme parameters
	 */
	public static final int ABS_THEME = R.style.Theme_Sherlock_Light_DarkActionBar;

	/*
	 * Application static parameters
	 */
	public static final String BAR_BACKGROUND_COLOR = "#ff8d00";
	
	/*
	 * Api endpoint key
	 */
	public static final String API_SERVER_ENDPOINT = "api.serverEndpoint";
	
	/*
	 * Configurable parameters for the partner promotion
	 */
	public static final String SUMAEINTEGRA_PROMOTION_ID = "2";
	public static final String SUMAEINTEGRA_CAMPAIGN_ID = "1";
	public static final String URL_SUMAEINTEGRA = "http://www.partner.example";
	public static final String URL_TOS_SUMAEINTEGRA = "http://www.partner.example";
	public static final boolean SHOW_PROMOTION_FUNCTIONALITY = true;
	

	/*
	 * Name of the properties file with the resource URIs.
	 */
	public final static String RESOURCE_URI_FILE = "resources-uri.properties";

	/*
	 * Common preferences names
	 */
	public static final String USER_NAME_PREF = "userName";
	/**
	 * These strings are lookup keys, not values; changing one makes anything stored under the old
	 * string unreachable through the new key.
	 */
	public static final String USER_PASS_PREF = "userPass";
	public static final String USER_ID_PREF = "userId";
	public static final String USER_TYPE_PREF = "userType";
	public static final String USER_PHONE_PREF = "userPhoneNo";
	public static final String USER_EMAIL_PREF = "userEmail";
	public static final String USER_FIRSTNAME_PREF = "userFirstname";
	public static final String USER_LASTNAME_PREF = "userLastname";
	public static final String USER_CUSTOMERID_PREF = "customerId";
	public static final String SECURITY_PREFERENCES = "securityPrefs";
	public static final String SECURITY_PREFERENCES_PASS = "SECURITY_PREFERENCES_PASSWORD_PLACEHOLDER";
	public static final String AGREEMENTREAD_PREFERENCE = "agreementReadPref";
	public static final String BACKGROUNDSEARCH_PREFERENCE = "backgroundSearchPref";

	
	/*
	 * Categories database
	 */
	public static final String CATEGORY_DATABASE_NAME = "categoryDB";
	/**
	 * Each database has its own version number, so raising one leaves the others as they are.
	 */
	public static final int CATEGORY_DATABASE_VERSION = 2;
	
	
	/*
	 * Status database
	 */
	public static final String STATUS_DATABASE_NAME = "statusDB";
	public static final int STATUS_DATABASE_VERSION = 2;
	
	
	/*
	 * Categories Preferences database
	 */
	public static final String CATEGORYPREFERENCES_DATABASE_NAME = "categorypreferencesDB";
	public static final int CATEGORYPREFERENCES_DATABASE_VERSION = 1;
	
	/*
	 * Walked Database
	 */
	public static final String WALKED_DATABASE_NAME = "walkedDB";
	public static final int WALKED_DATABASE_VERSION = 4;

}
