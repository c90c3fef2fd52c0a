/*
 * Holds one shared config object, created on first request, whose only setting is an HTTP client
 * request timeout of 60000.
 */
package com.ce.sdk.configs;

public class IncentivioApplicationConfig {
	private static IncentivioApplicationConfig incentivioApplicationConfig;

	public static IncentivioApplicationConfig getInstance() {
		// Later calls return the object made here.
		if (incentivioApplicationConfig == null) {
			incentivioApplicationConfig = new IncentivioApplicationConfig();
		}

		return incentivioApplicationConfig;
	}

	/**
	 * Default Constructor
	 */
	public IncentivioApplicationConfig() {

		//HTTP CLIENTS CONFIG
		HTTP_CLIENT_REQUEST_TIMEOUT = 60000;

	}

	//HTTP Client configuration
	public final int HTTP_CLIENT_REQUEST_TIMEOUT;

}
