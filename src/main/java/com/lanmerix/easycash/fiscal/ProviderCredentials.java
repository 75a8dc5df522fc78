/*
 * The settings one e-invoicing provider call needs: the API key, the provider's base URL and the
 * user name and password of the account. Callers build it from the saved preferences.
 */
package com.lanmerix.easycash.fiscal;

public class ProviderCredentials {

    public final String apiKey;
    public final String baseUrl;
    public final String username;
    public final String password;

    public ProviderCredentials(String apiKey, String baseUrl, String username, String password) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }
}
