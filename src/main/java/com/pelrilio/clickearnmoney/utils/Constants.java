package com.pelrilio.clickearnmoney.utils;

/**
 * Server endpoints. The base URL points at this machine, where the server replacement in
 * stubs/server listens.
 */
public class Constants {

    public static final String BASE_URL = "http://localhost:8765/api/";

    public static final String LOGIN = BASE_URL + "login";
    public static final String REGISTER = BASE_URL + "register";
    public static final String SEND_FORGET_PASSWORD_LINK = BASE_URL + "forgot_password";
    public static final String GET_USER_DETAILS = BASE_URL + "user_details";
    public static final String ADVERTISEMENT_URL = BASE_URL + "advertisement";
    public static final String EARNINGS_LINK = BASE_URL + "earnings";
    public static final String REFERREL_LINK = BASE_URL + "referral";

    // Domain of the dynamic links that Frag_Refer shortens the referral link with.
    public static final String FIREBASE_BASEURL = "https://clickearn.page.link/";
}
