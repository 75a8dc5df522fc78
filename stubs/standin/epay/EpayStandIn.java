/*
 * Stand-in for the Epay WebECR cloud service (EpayCredentialsManager's and EpayTokenAuthenticator's
 * token calls under auth/, EpayPaymentProcessor's terminal calls under api/), for tests and tries on
 * this machine only; the server, tokens, redeem, terminal list and transactions are those of
 * standin.webecr.WebEcrStandIn. Terminals are listed as "E-<n>" with TID "7000000<n>"; receipts
 * carry AuthCode "E<n>". Point the app at it through system_options rows (category provider_url):
 * epay_base_token_url_demo = tokenUrl(), epay_base_url_demo = apiUrl().
 */
package standin.epay;

import standin.webecr.WebEcrStandIn;

import java.io.IOException;

public final class EpayStandIn extends WebEcrStandIn<EpayStandIn> {

    private EpayStandIn(String apiKey, int limitCents) throws IOException {
        super(apiKey, limitCents, "E", "7000000");
    }

    /** Starts one that accepts the given API key and declines amounts above limitCents. */
    public static EpayStandIn start(String apiKey, int limitCents) throws IOException {
        return started(new EpayStandIn(apiKey, limitCents));
    }
}
