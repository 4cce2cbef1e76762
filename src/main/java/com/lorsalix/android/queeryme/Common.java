/*
 * Central holder for app-wide configuration values and the string keys used to store user and view
 * settings in SharedPreferences. The mutable public statics can be reassigned at runtime by other
 * code, while the final constants are fixed. PrideUser reads and writes its profile through the
 * USER* and ACCOUNT keys declared here.
 */
package com.lorsalix.android.queeryme;

public class Common {

	//xml version
	public static String XML_VERSION="228";
	/**
	 * APPS_URL is concatenated once, when the class initializes, so assigning a new XML_VERSION
	 * later does not change APPS_URL.
	 */
	public static String APPS_URL="https://www.lorsalix.com/apps/"+XML_VERSION+"/";

	public static int APPLICATION_ID=0;

	public static String APPLICATION="Application";
	public static String PUBLISHER="";
	public static String PUBLISHER_URL="";

	public static String GOOGLE_PROJECT_ID="";

	//quantcast
	public static String QUANTCAST_API_KEY="";

	public static String ACCENT_COLOR_HEX="#a00";
	/**
	 * The R, G and B fields are separate literals in the 0–255 range and are not computed from
	 * ACCENT_COLOR_HEX.
	 */
	public static int ACCENT_COLOR_R=0xff;
	public static int ACCENT_COLOR_G=0x00;
	public static int ACCENT_COLOR_B=0x00;

    /**
     * The product is computed in int and then widened: 24*60*60*1000 = 86,400,000 ms, which fits
     * in an int. ONE_HOUR works out to 3,600,000 ms.
     */
    public static final long ONE_DAY = 24*60*60*1000;
    public static final long ONE_HOUR = 60*60*1000;

    public static final int SELECT_PICTURE = 1;

    /**
     * These values are the stored preference keys, so renaming any of them makes previously saved
     * settings unreachable.
     */
    public static final String ACCOUNT = "EdgeAccountLogin";
    public static final String USERID = "EdgeAccountUserId";

    public static final String USERHANDLE = "userhandle";
    public static final String USERFNAME = "userfirstname";
    public static final String USERLNAME = "userlastname";
    public static final String USER_SEX = "user_sex";
    public static final String USER_AGE = "user_age";
    public static final String USER_SEXUALITY = "user_sexuality";
    public static final String USER_INCOME = "user_income";
    public static final String USER_ETHNICITY = "user_ethnicity";
    public static final String USER_EDUCATION = "user_education";
    public static final String USER_MARRIAGE_STATUS = "user_marriage_status";
    public static final String USER_ADDRESS1 = "user_address1";
    public static final String USER_ADDRESS2 = "user_address2";
    public static final String USER_CITY = "user_city";
    public static final String USER_REGION = "user_region";
    public static final String USER_POSTAL_CODE = "user_postal_code";
    public static final String USER_BETA = "user_beta";

    public static final String PORTRAIT_HOME_DATE = "portrait_home_date";
    public static final String LANDSCAPE_HOME_DATE = "landscape_home_date";
    public static final String EVENTS_CALENDAR_VIEW = "events_calendar_view";
    public static final String CONF_CALENDAR_VIEW = "conf_calendar_view";
    public static final String MOVIE_SCREENING_VIEW = "movie_sreening_view";
    public static final String FONT_SIZE = "font_size";	
}
