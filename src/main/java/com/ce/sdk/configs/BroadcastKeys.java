/*
 * Names the keys under which broadcasts carry a response: a general payload key and status flags
 * first, then one payload key for each kind of request. Sender and receiver must use the same
 * constant, since a value stored under one string is not found under another.
 */
package com.ce.sdk.configs;

//Keys for all broadcast receivers
public interface BroadcastKeys {
	// Response(s)
	public static final String RESPONSE_KEY = "response";
	/** Key for the success flag of a response **/
	public static final String IS_SUCCESS_KEY = "is_success";
	/** Key for the error flag of a response **/
	public static final String IS_ERROR_KEY = "is_error";
	/** Key for the response error code **/
	public static final String EXCEPTION_lOCALIZED_MESSAGE_KEY = "exception_code";
	/** Key for the exception/error message **/
	public static final String EXCEPTION_MESSAGE_KEY = "exception";
	public static final String SECURE_STATUS_RESPONSE_KEY =  "request_secure_status_response";
	
	/**
	 * Every response key in this interface is a distinct string, so one payload key never collides
	 * with another.
	 */
	public static final String USER_MANAGEMENT_RESPONSE_KEY = "user_management_response";
	public static final String SURVEY_RESPONSE_KEY = "request_survey_response";
	public static final String CARD_LIST_RESPONSE_KEY = "card_list_response";
	public static final String CARD_ADD_RESPONSE_KEY = "card_add_response";
	public static final String CARD_DELETE_RESPONSE_KEY = "card_delete_response";
	public static final String PROFILE_IMAGE_RESPONSE_KEY = "profile_image_response";
	public static final String GIFT_CARD_RESPONSE_KEY =  "gift_card_response";
	public static final String EXTERNAl_LINKS_RESPONSE_KEY =  "external_link_response";
	public static final String APP_CONFIG_RESPONSE_KEY =  "app_config_response";
	public static final String OFFER_RESPONSE_KEY =  "offer_response";	
	 
	public static final String ORDER_UPDATE_RESPONSE_KEY =  "order_update_response";
	public static final String ORDER_OFFER_RESPONSE_KEY =  "order_offer_response";
	
	/**
	 * Apply and remove each have their own key, separate from the order offer list key above.
	 */
	public static final String ORDER_OFFER_APPLY_RESPONSE_KEY =  "order_offer_apply_response";
	public static final String ORDER_OFFER_REMOVE_RESPONSE_KEY =  "order_offer_remove_response";
  //Incentivio Specific
	public final static String INCENTIVIO_CODE_KEY = "incentivio_code";
	/**
	 * Pairs with the code key declared just before it.
	 */
	public final static String INCENTIVIO_MESSAGE_KEY = "incentivio_message";

}
