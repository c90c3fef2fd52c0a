package com.ce.android.base.app.util;

/**
 * GooglePay
 * <p/>
 * The brand's Google Pay setting (IBrandProperties.getGooglePayEnvironment): the Google Pay
 * environment (WalletConstants.ENVIRONMENT_*) and the payment gateway, with the brand's merchant
 * id at that gateway, that tokenizes the paid card.
 */
public class GooglePay {

    /**
     * All three values are fixed at construction and have no setters.
     */
    private final int environment;
    private final String gateway;
    private final String gatewayMerchantId;

    /**
     * @param environment       WalletConstants.ENVIRONMENT_TEST or ENVIRONMENT_PRODUCTION
     * @param gateway           the gateway's Google Pay name, e.g. "spreedly" or "moneris"
     * @param gatewayMerchantId the brand's merchant id at that gateway
     */
    public GooglePay(int environment, String gateway, String gatewayMerchantId) {
        // The values are stored as given, with no check of the environment constant or of null
        // names.
        this.environment = environment;
        this.gateway = gateway;
        this.gatewayMerchantId = gatewayMerchantId;
    }

    /**
     * Returns the Google Pay environment (WalletConstants.ENVIRONMENT_*).
     */
    public int getEnvironment() {
        return environment;
    }

    /**
     * Returns the gateway's Google Pay name.
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * Returns the brand's merchant id at the gateway.
     */
    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }
}
