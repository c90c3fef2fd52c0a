/*
 * Collects the constants the services share: numeric service ids, message and offer status words,
 * extra and broadcast action names, preference and request keys, HTTP header names and values, and
 * relative REST paths. Paths carry {name} placeholders that a caller replaces with values, and
 * many KEY_ constants, such as "order_id" or "clientId", spell those names. As interface fields
 * every member is implicitly public static final, and the String and int ones are compile-time
 * constants. javac copies their values into the classes that use them, so a changed value only
 * takes effect once those classes are recompiled.
 */
package com.ce.sdk.configs;

/**
 * Implementing this interface brings every constant into scope without the Constants. prefix; it
 * declares no methods, so an implementer gets nothing else from it.
 */
public interface Constants {

	// Services List
	public static final int MESSAGE_SERVICE = 1;
	public static final int POINT_SERVICE = 2;
	public static final int GIF_IMAGE_SERVICE = 3;
	public static final int NEW_OFFERS_SERVICE = 4;
	public static final int SAVED_OFFERS_SERVICE = 5;
	public static final int EXPIRED_OFFERS_SERVICE = 6;
	public static final int APP_CONTENT_SERVICE = 7;
	public static final int DISTRIBUTED_MSG_SERVICE = 8;
	public static final int ACTIVITY_BASED_CONTENT_SERVICE = 9;
	public static final int DISTRIBUTED_OFFER_SERVICE = 10;
	public static final int GCM_DEVICE_REGISTER_SERVICE = 11;
	public static final int GCM_DEVICE_UNREGISTER_SERVICE = 12;
	/**
	 * The ids skip 13 and go from 12 straight to 14; every service id in this group is a distinct
	 * int.
	 */
	public static final int APP_COMPATIBILITY_SERVICE = 14;
	public static final int DISTRIBUTED_OFFER_REDEEM_SERVICE = 15;
	public static final int AUTHENTICATION_SERVICE = 16;
	public static final int STORES_SERVICE = 17;
	public static final int GROUP_SERVICE = 18;
	public static final int SURVEY_SERVICE = 19;
	public static final int SURVEY_SUBMIT_SERVICE = 20;
	public static final int COPY_ORDER_SERVICE = 21;
	public static final int BEACON_DETECTOR_SERVICE = 22;


	// Actions
	public static final String ACTION_NEW_MSG = "messages.new";
	public static final String ACTION_READ_MSG = "messages.read";
	public static final String ACTION_MESSAGE_DETAIL = "messages.details";
	public static final String ACTION_MARK_AS_READ = "messages.mark.read";
	public static final String ACTION_DELETE = "messages.mark.delete";

	// Distributed Message Type
	public static final String DIST_MESSAGE_TYPE_SHAREABLE = "SHAREABLE";
	public static final String DIST_MESSAGE_TYPE_REFERRAL = "REFERRAL";
	public static final String DIST_MESSAGE_TYPE_PRIVATE = "PRIVATE";

	// Distributed Offer Status
	public static final String DIST_OFFER_STATUS_NEW = "NEW";
	public static final String DIST_OFFER_STATUS_READ = "READ";
	public static final String DIST_OFFER_STATUS_EXPIRED = "EXPIRED";
	public static final String DIST_OFFER_STATUS_SAVED = "SAVED";
	public static final String DIST_OFFER_STATUS_USER_REDEEMED = "USER_REDEEMED";
	/**
	 * The constant name is shortened but the value is spelled out, so comparisons must use
	 * "SYSTEM_REDEEMED".
	 */
	public static final String DIST_OFFER_STATUS_SYS_REDEEMED = "SYSTEM_REDEEMED";
    public static final String DIST_OFFER_STATUS_DELETED = "DELETED";
	
	// Distributed Saved Offer
	public static final String DISTRIBUTED_SAVED_STATUS = "DISTRIBUTED_SAVED";
	/**
	 * Both combined words also appear as status= values in the offer list URLs below:
	 * DISTRIBUTED_SAVED in SAVED_OFFERS_URL and SAVED_USER_REDEEMED in EXPIRED_OFFERS_URL.
	 */
	public static final String SAVED_USER_REDEEMED_STATUS = "SAVED_USER_REDEEMED";
	
	// Distributed Message Status
	public static final String DIST_MESSAGE_STATUS_NEW = "NEW";
	public static final String DIST_MESSAGE_STATUS_READ = "READ";
	public static final String DIST_MESSAGE_STATUS_DELETED = "DELETED";

	//Activity Based Event Name
	public static final String ACTIVITY_BASED_EVENT_NAME_SM_TWITTER = "socialmedia:tw";
	/**
	 * Share event names take the form category:network, and the social media and product share
	 * groups use the same three network suffixes.
	 */
	public static final String ACTIVITY_BASED_EVENT_NAME_SM_FB = "socialmedia:fb";
	public static final String ACTIVITY_BASED_EVENT_NAME_SM_GOOGLE_PLUS = "socialmedia:goog";
	public static final String ACTIVITY_BASED_EVENT_NAME_PS_TWITTER = "product_share:tw";
	public static final String ACTIVITY_BASED_EVENT_NAME_PS_FB = "product_share:fb";
	public static final String ACTIVITY_BASED_EVENT_NAME_PS_GOOGLE_PLUS = "product_share:goog";
	/**
	 * Unlike the share events, this name has no colon part and uses a hyphen, so splitting on ":"
	 * yields the whole name.
	 */
	public static final String ACTIVITY_BASED_EVENT_NAME_CHECK_IN = "check-in";

	public static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_EXTERNAL_ID = "extid";
	public static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_MSG = "MSG";
	public static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_PRODUCT_ID = "PRO";
	/**
	 * Non-loyalty and loyalty offers get different prefixes, "OFF" and "LOF", so the offer's kind
	 * must be known before a value can be prefixed.
	 */
	public static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_NON_LOYALTY = "OFF";
	public static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_LOYALTY = "LOF";
	
	// Offers Parameters
	public static final String EXTRA_OFFERS = "offersRequestObject";
	public static final String EXTRA_CHECK_IN = "checkInRequestObject";
	public static final String EXTRA_OFFERS_TYPE = "offerType";
	public static final String EXTRA_OFFERS_URL = "offersRequestObject";

	// User Management Parameters
	public static final String EXTRA_USER_SIGN_IN = "signInRequestObject";
	public static final String EXTRA_USER_SIGN_UP = "signUpRequestObject";

	// Device Info Parameters
	public static final String EXTRA_DEVICE_REGISTER = "deviceRegisterRequestObject";

	//Messages
	public static final String EXTRA_SHARE_MESSAGE_REQUEST = "shareMessageRequest";

	public static final String EXTRA_MESSAGES = "messages";
	/**
	 * Extra names here are dotted lowercase, while the request key for the same id further down is
	 * "userId"; the two spellings are not interchangeable.
	 */
	public static final String EXTRA_USER_ID = "user.id";
	public static final String EXTRA_MESSAGE_ID = "message.id";
	public static final String EXTRA_MERCHANT_ID = "message.merchant.id";

	//user management
	public static final String EXTRA_USER_MANAGEMENT = "userManagementRequestObject";

	// Broadcast Actions
	public static final String BROADCAST_ACTION_NEW_MESSAGES = "com.incentivio.sdk.core.messages.new";
	/**
	 * A receiver matches an action by its whole string, so it only gets these broadcasts if it
	 * registers exactly the same value. The two package-style prefixes mixed in this group do not
	 * change that.
	 */
	public static final String BROADCAST_ACTION_MESSAGES_STATUS =   "com.incentivio.sdk.core.messages.status";
	public static final String BROADCAST_ACTION_READ_MESSAGES =   "com.incentivio.sdk.core.messages.read";
	public static final String BROADCAST_ACTION_MESSAGE_DETAIL =   "com.incentivio.sdk.core.messages.details";
	public static final String BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE = "com.ce.sdk.services.language.broadcast_error_messages";
	public static final String BROADCAST_ACTION_EXTERNAL_LINKS="com.ce.sdk.services.external_links";
	public static final String BROADCAST_ACTION_APP_CONFIG="com.ce.sdk.services.appconfigs";
	public static final String BROADCAST_ACTION_GET_GIFT_CARD ="com.ce.sdk.services.giftcard.check_my_card";
	public static final String BROADCAST_ACTION_PURCHASE_GIFT_CARD="com.ce.sdk.services.giftcard.purchase";
	/**
	 * This is the only action in the group with no dotted prefix, but matching still depends on
	 * the exact string, including its case.
	 */
	public static final String BROADCAST_ACTION_SECURE="SecureStatusBroadcastAction";
	//Brodcast Actions ordermanagement
	public static final String BROADCAST_ACTION_ORDER_CREATE="com.incentivio.sdk.services.order.create";
	public static final String BROADCAST_ACTION_ORDER_TOTAL_CALCULATE="com.incentivio.sdk.services.order.total";
    public static final String BROADCAST_ACTION_ORDER_ADD_ITEM="com.incentivio.sdk.services.order.add_item";
	public static final String BROADCAST_ACTION_ORDER_ITEMS_UPDATE="com.incentivio.sdk.services.order.update";
    public static final String BROADCAST_ACTION_ORDER_HISTORY="com.incentivio.sdk.services.order.history";
    public static final String BROADCAST_ACTION_ORDER_VIEW="com.incentivio.sdk.services.order.view";
	public static final String BROADCAST_ACTION_ORDER_DELETE="com.incentivio.sdk.services.order.delete";
	public static final String BROADCAST_ACTION_COPY_ORDER="com.incentivio.sdk.services.order.copy";
	public static final String BROADCAST_ACTION_ORDER_DELETE_ITEM="com.incentivio.sdk.services.order.delete_item";
	public static final String BROADCAST_ACTION_ORDER_LOCATION="com.incentivio.sdk.services.order.location";
	public static final String BROADCAST_ACTION_ORDER_AVAILABILITY="com.incentivio.sdk.services.order.availability";
	public static final String BROADCAST_ACTION_ORDER_MAKE_PAYMENT="com.incentivio.sdk.services.order.make_payment";
	public static final String BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS="com.incentivio.sdk.services.order.location.within.radius";
    public final static String BROADCAST_ACTION_EASY_ORDER = "com.incentivio.sdk.services.order.easy";


	// Broadcast actions offer management

	public static final String BROADCAST_ACTION_GET_USER_ACC_DETAILS="com.incentivio.sdk.core.offers.broadcast_get_acc_details";
	public static final String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE="com.incentivio.sdk.core.offers.broadcast_update_acc_details_image";

	public static final String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS="com.incentivio.sdk.core.offers.broadcast_update_acc_details";
	public static final String BROADCAST_ACTION_OFFER_STATUS_UPDATE = "com.incentivio.sdk.core.offers.broadcast_offer_status_update";
	public static final String BROADCAST_ACTION_NEW_OFFERS = "com.incentivio.sdk.core.offers.broadcast_read_offers";
	public static final String BROADCAST_ACTION_GET_SAVED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_get_saved_offers";
	public static final String BROADCAST_ACTION_EXPIRED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_expired_offers";
	/**
	 * These three order-offer actions sit in the offer group yet use the "order" segment;
	 * BroadcastKeys declares response keys with matching names.
	 */
	public static final String BROADCAST_ACTION_ORDER_OFFERS = "com.incentivio.sdk.core.order.broadcast_order_offers";
	public static final String BROADCAST_ACTION_ORDER_OFFERS_APPLY = "com.incentivio.sdk.core.order.broadcast_order_offers_apply";
	public static final String BROADCAST_ACTION_ORDER_OFFERS_REMOVE = "com.incentivio.sdk.core.order.broadcast_order_offers_remove";
	public static final String BROADCAST_ACTION_ORDER_UPDATE = "com.incentivio.sdk.core.order.broadcast_order_update";
	public static final String BROADCAST_ACTION_SIGN_IN = "com.incentivio.sdk.core.user.broadcast_sign_in";
	public static final String BROADCAST_ACTION_SIGN_UP = "com.incentivio.sdk.core.user.broadcast_sign_up";
	public static final String BROADCAST_ACTION_DEVICE_REGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_register";
	public static final String BROADCAST_ACTION_DEVICE_UNREGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_unregister";
	public static final String BROADCAST_ACTION_CHECK_IN = "com.incentivio.sdk.services.checkin.broadcast_check_in";
	public static final String BROADCAST_ACTION_CHECK_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_catalog";
	public static final String BROADCAST_ACTION_CHECK_CACHE_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog";
	public static final String BROADCAST_ACTION_CHECK_GROUP = "com.incentivio.sdk.services.mobilelist.broadcast_group";
	public static final String BROADCAST_ACTION_CARD_LIST="com.ce.sdk.domain.payment.broadcast_card_list";
	public static final String BROADCAST_ACTION_CARD_ADD="com.ce.sdk.domain.payment.broadcast_card_add";
	public static final String BROADCAST_ACTION_CARD_DELETE="com.ce.sdk.domain.payment.broadcast_card_delete";
	public static final String BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD="com.ce.sdk.domain.user.broadcast_profile_image_upload";
	
	// Broadcast Extras
	public static final String EXTRA_BROADCAST_USER_SIGN_IN = "INCSignInResponse";
	public static final String EXTRA_BROADCAST_USER_SIGN_UP = "INCSignUpResponse";

	// Shared Preferences
	public static final String MY_PREF = "myPreference";
	/**
	 * MY_PREF names the preferences file and this value names one entry inside it, so reading the
	 * stored cookie needs both strings.
	 */
	public static final String PREFS_KEY_USER_COOKIE = "cookie";

	// Keys
	public static final String KEY_RADIUS = "radius";
	/**
	 * Most KEY_ values equal a name in braces in a URL template below. For example, replacing "{"
	 * + KEY_RADIUS + "}" with "5" in LOCATION_URL turns "radius={radius}" into "radius=5". A
	 * placeholder is matched only by identical spelling.
	 */
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_COUNT = "count";
	public static final String KEY_PAGE = "page";
	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_LOCAL_DATE = "local_date";
	/**
	 * Matches {include_child_elements} in GROUP_URL; CACHE_CATALOG_URL spells the same parameter
	 * {includeChildElements}, so it needs its own name when filled.
	 */
	public static final String KEY_INCLUDE_CHILD_ELEMENTS = "include_child_elements";
	/**
	 * Fills {store_id} in CATALOG_URL, CACHE_CATALOG_URL, ORDER_AVAILABILITY_URL and
	 * CHECK_WITHIN_DELIVERY_RADIUS_URL.
	 */
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_ORDER_ID = "order_id";
	/**
	 * The language keys differ in spelling. "lang_code" matches CATALOG_URL, CACHE_CATALOG_URL and
	 * LOCATION_URL, while "languageCode" matches ADD_ORDER_ITEM_URL and PRESET_ORDER_URL.
	 */
	public static final String KEY_LANG_CODE = "lang_code";
	public static final String KEY_LANGUAGE_CODE = "languageCode";
	public static final String KEY_LANGUAGE_CODE_MIN_MAX = "inc-user-language";
    public static final String KEY_ACCOUNT_ID = "accountId";
	/**
	 * "clientId" matches {clientId} in the service-prefixed paths such as USER_SIGNIN_URL;
	 * CATALOG_URL and CACHE_CATALOG_URL use {client_id}, which this key does not fill.
	 */
	public static final String KEY_CLIENT_ID = "clientId";
	public static final String KEY_SDK_VERSION = "sdkversion";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_DISTRIBUTED_OFFER_ID = "distributedOfferId";
	public static final String KEY_DISTRIBUTED_OFFER_CODE = "distributedOfferCode";
	public static final String KEY_OFFER_ID = "offerId";
	public static final String KEY_ACCESS_CODE = "access_code";
	/**
	 * Fills {isCatering} in LOCATION_URL, where the query name itself is the lowercase iscatering;
	 * the next key fills {isMenuBrowsing} the same way.
	 */
	public static final String KEY_IS_CATERING = "isCatering";
	public static final String KEY_IS_MENU_BROWSING = "isMenuBrowsing";
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_SURVEY_ID = "surveyID";
	/**
	 * Differs from KEY_ORDER_ID only in case and underscore; of the two, only "order_id" appears
	 * as a placeholder in the templates here.
	 */
	public static final String KEY_ORDERID = "orderID";
    public static final String KEY_DISTRIBUTED_MESSAGE_ID = "distributedMessageId";


	// OAuth Parameters
	public static final String OAUTH_SCOPE_READ_AND_WRITE = "read%20write";
	/**
	 * The scope above is already percent-encoded, with %20 standing for the space in "read write";
	 * encoding it once more would give "read%2520write". The two grant types are the standard
	 * OAuth 2.0 grant_type words for a password login and for a token refresh.
	 */
	public static final String OAUTH_GRANT_TYPE_PASSWORD = "password";
	public static final String OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	// Header Specific Keys, Header Keys starts with KEY_REQUEST_HEADER
	public static final String KEY_REQUEST_HEADER_AUTHORIZATION = "Authorization";
	/**
	 * Scheme names carry no trailing space, so an Authorization value is built as scheme + " " +
	 * credentials, for example "Bearer" + " " + token.
	 */
	public static final String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC = "Basic";
	public static final String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BEARER = "Bearer";
	public static final String KEY_REQUEST_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String KEY_REQUEST_HEADER_ACCEPT = "Accept";
	/**
	 * HTTP header names are case-insensitive, so servers treat CLIENTID and clientid alike.
	 */
	public static final String KEY_REQUEST_HEADER_CLIENT_ID = "CLIENTID";

	// Header Specific Values
	public static final String VALUE_REQUEST_HEADER_ACCEPT_JSON = "application/json";
	/**
	 * A form-encoded body sends name=value pairs joined by &, with reserved characters
	 * percent-escaped, which is the form in which the OAuth scope above is stored.
	 */
	public static final String VALUE_REQUEST_HEADER_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";

	// Error/Success Codes
	public static final int SUCCESS_STATUS = 200;

	// Platform
	public static final String PLATFORM_NAME_ANDROID = "Android";


	/**
	 * This value is lowercase, while PLATFORM_NAME_ANDROID is "Android"; String.equals tells them
	 * apart, so each must be used where its own case is expected.
	 */
	public static final String DEVICE_TYPE = "android";
	/**
	 * Joined as TEXT_APPLICATION + "/" + TEXT_JSON, these give "application/json", equal to
	 * VALUE_REQUEST_HEADER_ACCEPT_JSON.
	 */
	public static final String TEXT_JSON = "json";
	public static final String TEXT_APPLICATION = "application";

	public static final String DELETE_STATUS = "DELETED";

	//User Management Rest WS
	public static final String USER_SIGN_UP_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts";
	public static final String USER_SIGNIN_URL = "/incentivio-user-api/clients/{clientId}/users/login";
	public static final String DEVICE_REGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
	/**
	 * Register and unregister share this exact path, so nothing in the string tells the two
	 * requests apart.
	 */
	public static final String DEVICE_UNREGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";

	public static final String APP_CONFIG_URL = "/incentivio-mobile-api/clients/{clientId}/webappconfig";
	/**
	 * Ends with a slash, so appending an id, as in ".../orders/" + "42", gives ".../orders/42".
	 */
	public static final String CREATE_ORDER_UPDATE_URL ="/incentivio-mobile-api/orders/";
	// URL to upload image on server
	public static final String UPLOAD_IMAGE = "/incentivio-mobile-api/clients/{clientId}/media?source=s3";
	// Offer Management
	public static final String NEW_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
	public static final String GIFT_CARD_ADD_EXISTING_URL = "/incentivio-mobile-api/giftcard/paymentinstruments";
	public static final String GIFT_CARD_ADD_VALUE_URL = "/incentivio-mobile-api/giftcard/add-value";
	/**
	 * The card identifier goes last, after "cardIdentifier="; appending "1234" gives
	 * "...&cardIdentifier=1234", so a value with reserved characters needs URL-encoding first.
	 */
	public static final String GIFT_CARD_URL = "/incentivio-mobile-api/mygiftcard?sourceType=MOBILE&cardIdentifier=";
	public static final String GIFT_CARD_PURCHASE_URL = "/incentivio-mobile-api/purchase/ecard";
	public static final String EXTERNAL_LINKS_URL = "/incentivio-mobile-api/externallinks?externalLinkType=DELIVERY";
	/**
	 * status= appears twice, so the query carries both DISTRIBUTED_SAVED and SAVED, and {count}
	 * and {page} are filled as in the other list URLs.
	 */
	public static final String SAVED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
	public static final String UPDATE_OFFER_STATUS_URL = "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";
	/**
	 * Six status= values, none shared with the new offer list (DISTRIBUTED, READ) or the saved
	 * offer list (DISTRIBUTED_SAVED, SAVED).
	 */
	public static final String EXPIRED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
	 /**
	  * Starts at /orders-history with no service segment, unlike the offer paths above; {count}
	  * and {page} use the same names as in those paths.
	  */
	 public static final String ORDER_HISTORY_WITH_PAGING_URL = "/orders-history?count={count}&page={page}";

	// Payment
	public static final String CREDIT_CARD_URL = "/incentivio-mobile-api/paymentinstruments";
	/**
	 * This is CREDIT_CARD_URL plus one segment; its placeholder is all lowercase,
	 * {paymentinstrumentid}, and no KEY_ constant spells it.
	 */
	public static final String CREDIT_CARD_ACTIONS_URL = "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
	public static final String URL_SECURE_STATUS = "/incentivio-payrisk-manager/moneris/check3dsenrollstatus";
	//General Settings
	public static final int MESSAGE_LOADING_LIMIT = 5;
	public static final String NEW_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";
	/**
	 * NEW_MSG_URL asks for UNDELIVERED and DELIVERED while this asks only for READ, so the two
	 * lists take disjoint statuses; both sort by updatedDate, newest first.
	 */
	public static final String READ_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";
	/**
	 * {merchantId} here is a path placeholder, distinct from the extra name EXTRA_MERCHANT_ID,
	 * "message.merchant.id".
	 */
	public static final String MESSAGE_STATUS_UPDATE_URL = "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";
	public static final String MESSAGE_DETAIL_URL = "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";


  //Order Management URLs
  public static final String CATALOG_URL = "/catalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeIds={store_id}";
	public static final String GROUP_URL = "/groups/{group_id}?localDate={local_date}&includeChildElements={include_child_elements}";
	public static final String CHECK_IN_URL = "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
	/**
	 * Eight placeholders vary, while sortby=title and sortdirection=DESC are fixed in the
	 * template.
	 */
	public static final String LOCATION_URL = "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}&iscatering={isCatering}&ismenubrowsing={isMenuBrowsing}";
	/**
	 * The client id is a bare path segment right after appdisplaymessage, and the checksum goes in
	 * the query.
	 */
	public static final String ERROR_MESSAGE_URL = "/incentivio-mobile-api/appdisplaymessage/{clientId}?checksum={checksum}";
	/**
	 * The order paths from here on carry no service segment, unlike the user, offer and connect
	 * paths above.
	 */
	public static final String CREATE_ORDER_URL = "/orders";
	public static final String ADD_ORDER_ITEM_URL = "/orders/{order_id}/orderitems?languageCode={languageCode}";
	/**
	 * {item_id} has no KEY_ constant; both it and {order_id} must be replaced.
	 */
	public static final String ORDER_ITEM_DELETE_URL = "/orders/{order_id}/orderitems/{item_id}";
    public static final String ORDER_DELETE_URL = "/orders/{order_id}";
	public static final String ORDER_ITEMS_UPDATE_URL="/orders/{order_id}/updateorderitems";
    /**
     * Placeholder spellings are set per template. Here {client_id} and {includeChildElements}
     * differ from KEY_CLIENT_ID and KEY_INCLUDE_CHILD_ELEMENTS, and the query uses the singular
     * storeId where CATALOG_URL has storeIds.
     */
    public static final String CACHE_CATALOG_URL = "/cachedcatalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";
    public static final String ORDER_HISTORY_URL = "/orders-history?*";
	public static final String PRESET_ORDER_URL = "/presetorder/{code}?languagecode={languageCode}";
    public static final String CALCULATE_ORDER_TOTAL_URL = "/orders/{order_id}/calculatetotal";
    /**
     * This is the same string as ORDER_DELETE_URL, so viewing and deleting an order use one path.
     */
    public static final String VIEW_ORDER_URL = "/orders/{order_id}";
	public static final String ORDER_AVAILABILITY_URL = "/locations/{store_id}/orderavailability";
	public static final String ORDER_PAYMENT_URL = "/orders/{order_id}/makepayment";
	/**
	 * {lat} and {lon} are short names; KEY_LATITUDE and KEY_LONGITUDE ("latitude", "longitude") do
	 * not fill them.
	 */
	public static final String CHECK_WITHIN_DELIVERY_RADIUS_URL = "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";
	//Offer management
	public static final String ORDER_OFFERS_URL = "/incentivio-mobile-api/orderoffers";
	public static final String ORDER_OFFERS_APPLY_URL = "/incentivio-mobile-api/orders/{order_id}/applydiscount";
	/**
	 * Apply and remove differ only in the last segment, both under the order's {order_id}.
	 */
	public static final String ORDER_OFFERS_REMOVE_URL = "/incentivio-mobile-api/orders/{order_id}/removediscount";

	//user account management
	public static final String USER_ACCOUNT_MANAGEMENT_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts/{userId}";

	//App compatibility
	public static final String APP_COMPATIBILITY_COMPATIBLE="COMPATIBLE";
	/**
	 * "NONE" is an ordinary string among the four compatibility results, not null.
	 */
	public static final String APP_COMPATIBILITY_NONE="NONE";
	public static final String APP_COMPATIBILITY_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
	public static final String APP_COMPATIBILITY_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";


	/**
	 * Same string as DIST_OFFER_STATUS_EXPIRED, so the word alone does not show whether it came
	 * from point history or from an offer status.
	 */
	public static final String POINT_HISTORY_STATUS_EXPIRED="EXPIRED";


}
