/*
 * Holds the server base address and the relative endpoint paths the client requests. Each path
 * joins a prefix, the API version segment and a resource name, so GET_ALBUM_URL reads
 * tibet/v1/albums/%s. The paths have no leading slash, which matches the trailing slash of
 * SERVER_URL, so plain concatenation gives a full address. Entries containing %s carry one
 * placeholder that must be filled, for example with String.format, before the request is sent.
 */
package com.solraren.tibetandroid.frame.util;

public final class ServerInfo {
	
	/**
	 * Private constructor: the class only holds constants and cannot be instantiated from outside.
	 */
	private ServerInfo(){}
	public static final String SERVER_URL = "http://tibet-server.example/";
	private static final String DOMAIN = "tibet-server.example";

public static final String USERNAME = "key";
public static final String PASSWORD= "secret";

	/**
	 * Version segment concatenated into every path below, so changing it moves all of those
	 * endpoints at once.
	 */
	private static final String API_VERSION_NO = "v1";
	private static final String API_VERSION_NO_1_1 = "v1.1";
	public static final String VERSION_URL_V1= "tibet/"+API_VERSION_NO + "/versions";
	public static final String OPEN_LOGIN_URL = "tibet/"+API_VERSION_NO + "/users/open_signin";
	public static final String OPEN_REGISTRY_URL = "tibet/" + API_VERSION_NO + "/users/open_signup";
	public static final String USER_BIND_URL = "tibet/"+API_VERSION_NO + "/users/bind";
	public static final String USER_UPDATE_PROFILE_URL = "tibet/"+API_VERSION_NO + "/users/update_profile";
	public static final String USER_UNBIND_URL = "tibet/"+API_VERSION_NO + "/users/unbind";
	public static final String GET_MAIN_ALBUM_URL="tibet/"+API_VERSION_NO + "/albums";
	/**
	 * The %s placeholder takes a single value; if the string is not formatted first, the literal
	 * %s ends up in the requested path.
	 */
	public static final String GET_TOPICS_URL="tibet/"+API_VERSION_NO + "/topics/%s";
	public static final String GET_ALBUM_URL="tibet/"+API_VERSION_NO + "/albums/%s";
	public static final String FAVORITES_ADD_URL_V1 = "tibet/"+API_VERSION_NO + "/favorites";
	public static final String FAVORITES_CANCEL_URL_V1 = "tibet/"+API_VERSION_NO + "/favorites/cancel";
	public static final String DRIVE_ROAD_URL_V1 = "tibet/"+API_VERSION_NO + "/travel_routes";
	public static final String DRIVE_ROAD_PANO_URL_V1 = "tibet/"+API_VERSION_NO + "/travel_routes/%s";
	public static final String DIARY_URL_V1= "tibet/"+API_VERSION_NO + "/diaries";
	public static final String DIARY_DETAIL_URL_V1= "tibet/"+API_VERSION_NO + "/diaries/%s";
	public static final String DRIVE_ROAD_USER_SHARE_URL_V1= "tibet/"+API_VERSION_NO + "/user_shares";
	public static final String LANDSCAPES_URL_V1= "tibet/"+API_VERSION_NO + "/landscapes";
	public static final String PANO_URL_V1= "tibet/"+API_VERSION_NO + "/panoramas/%s";
	public static final String LANDSCAPES_DETAIL_URL_V1= "tibet/"+API_VERSION_NO + "/landscapes/%s";
	/**
	 * Uses the html/ prefix instead of tibet/, so this path sits outside the tree that all other
	 * endpoints share.
	 */
	public static final String LANDSCAPES_HTML_URL_V1= "html/"+API_VERSION_NO + "/landscapes/%s";
	public static final String LANDSCAPES_SEARCH_URL_V1= "tibet/"+API_VERSION_NO + "/landscapes/search";
	/**
	 * Same path as FAVORITES_ADD_URL_V1, and CANCEL_FAVORITES_URL matches FAVORITES_CANCEL_URL_V1;
	 * editing one constant of a pair does not change the other.
	 */
	public static final String GET_FAVORITES_URL= "tibet/"+API_VERSION_NO + "/favorites";
	public static final String CANCEL_FAVORITES_URL= "tibet/"+API_VERSION_NO + "/favorites/cancel";

}
