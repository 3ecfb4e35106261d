/*
 * Holds the string keys used in request and response JSON, the API route names and the service
 * base URL shared by the network classes.
 */
package com.vellelio.beepay.utils;

public class BeePayConstants {

	/**
	 * Name of the single multipart part in which BeePayJSONParser sends the whole JSON request.
	 */
	public static final String DATA_KEY = "data";
	public static final String APPLICATION_KEY = "application";
	public static final String FEATURE_KEY = "feature";
	public static final String ID_KEY = "id";
	public static final String METHOD_KEY = "method";
	public static final String MSISDN_KEY = "msisdn";
	public static final String LANG_KEY = "lang";
	/**
	 * RequestVCAsync treats the string "1" under this key as success and otherwise converts the
	 * value to an error code.
	 */
	public static final String STATUS_KEY = "status";
	public static final String NAME_KEY = "name";
	public static final String TYPE_KEY = "type";
	public static final String MESSAGE_KEY = "message";
	public static final String SHORT_CODE_KEY = "shortcode";
	public static final String COUNTRY_PREFIX_KEY = "countryPrefix";
	public static final String OPERATOR_KEY = "operator";
	public static final String OPERATOR_ID_KEY = "operator_id";
	public static final String BILL_TYPE_KEY = "billtype";

	public static final String URL_KEY = "url";
	public static final String REDIRECT_KEY = "redirect";
	public static final String ICON_KEY = "icon";

	/**
	 * Error text in responses is read from this key, not from MESSAGE_KEY.
	 */
	public static final String MSG_KEY = "msg";
	public static final String PARMAS_KEY = "params";
	public static final String URL_CLOSE = "close.php";
	public static final String URL_CONFIRM_CLOSE = "confirmclose.php";
	public static final String UDID_KEY = "udid";
	public static final String TOKEN_KEY = "token";
	public static final String TEST_MOOD_KEY = "testmood";

	public static final String CODE_KEY = "code";

	/**
	 * Each route is appended directly to BEE_PAY_BASE_URL, which ends with an open query
	 * parameter. The route therefore becomes that parameter's value and takes no leading slash.
	 */
	public static final String AVAILABLE_API = "api/available";
	public static final String MO_RECEIVER_API = "api/moReceiver";
	public static final String PENDING_MO_API = "api/pendingMO";
	public static final String BILL_API = "api/bill";
	public static final String SUBSCRIPTION_API = "api/subscription";
	public static final String UNSUBSCRIBE_API = "api/unsubscribe";
	public static final String REQUEST_VC_API = "api/requestVC";
	public static final String UPDATE_MOBIBEES_UDID_API = "pay/UpdateMobibeesUDID";

	public static final String BEE_PAY_BASE_URL = "https://payservice.example/index.php?r=";

	public static final int RC_REQUEST = 10001;

}
