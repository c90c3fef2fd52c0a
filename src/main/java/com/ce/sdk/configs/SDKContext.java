package com.ce.sdk.configs;

/**
 * SDKContext
 * <p/>
 * Holds the settings that every SDK call reads: the backend's base URL and API name, the client
 * credentials, the signed-in session (access token and account id) and the language code.
 * The application sets them once at start from its brand, and again on sign-in and sign-out.
 */
public class SDKContext {

    /**
     * Path prefix of the mobile API, put between the base URL and each endpoint path.
     */
    public static final String DEFAULT_BASE_API_NAME = "/incentivio-mobile-api";

    /**
     * Created with the class, so every caller shares one instance from the start.
     */
    private static final SDKContext contextInstance = new SDKContext();

    private String baseUrl;
    /**
     * There is no setter, so this always stays the default path.
     */
    private String baseApiName = DEFAULT_BASE_API_NAME;
    private String clientId;
    private String clientSecret;
    /**
     * The token is null until sign-in and again after clearAuthenticationSession.
     */
    private String accessToken;
    private String accountID;
    private String languageCode;
    private boolean multiLanguageSupport;

    private SDKContext() {
    }

    /**
     * Returns the one SDK context of the process.
     *
     * @return the SDK context
     */
    public static SDKContext getContextInstance() {
        return contextInstance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseApiName() {
        return baseApiName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isMultiLanguageSupport() {
        return multiLanguageSupport;
    }

    public void setMultiLanguageSupport(boolean multiLanguageSupport) {
        this.multiLanguageSupport = multiLanguageSupport;
    }

    /**
     * Forgets the signed-in session: later calls go out without an access token.
     */
    public void clearAuthenticationSession() {
        // Base URL, client credentials and language stay set; only the session is cleared.
        accessToken = null;
        accountID = null;
    }
}
