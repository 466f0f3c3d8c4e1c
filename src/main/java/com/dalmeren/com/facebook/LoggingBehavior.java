package com.dalmeren.com.facebook;

/**
 * com.facebook.LoggingBehavior is used to specify what information is logged for the Facebook SDK for Android.
 */
public enum LoggingBehavior {
    /**
     * Includes all HTTP requests made to Facebook.
     */
    REQUESTS,

    /**
     * Includes access tokens in logged information. Access tokens are sensitive information and should not be included
     * in published applications. This constant can be used during an application's development process (for example,
     * for debugging third-party application authentication issues).
     */
    INCLUDE_ACCESS_TOKENS,

    /**
     * Includes all data obtained from HTTP responses from Facebook. This option may be useful for tracking data
     * contained in the JSON response that the SDK handles internally.
     */
    INCLUDE_RAW_RESPONSES,

    /**
     * Includes a helpful message when an object is cached without the proper scheme in the URL.
     */
    CACHE,

    /**
     * Include information about events sent to Facebook App Events.
     */
    APP_EVENTS,

    /**
     * Includes warnings and errors that are likely to be helpful in development to improve quality of usage. 
     * For common error situations, there may be a one-to-one mapping between an exception raised by 
     * the SDK and a message logged for this particular LoggingBehavior value.
     */
    DEVELOPER_ERRORS;

    /**
     * Older name of {@link #APP_EVENTS}.
     */
    @Deprecated
    public static final LoggingBehavior INSIGHTS = LoggingBehavior.APP_EVENTS;
}
