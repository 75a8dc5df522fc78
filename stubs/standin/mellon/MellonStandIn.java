/*
 * Stand-in for the Mellon WebECR cloud service (MellonCredentialsManager's and
 * MellonTokenAuthenticator's token calls under auth/, MellonPaymentProcessor's terminal calls under
 * api/), for tests and tries on this machine only; the server, tokens, redeem, terminal list and
 * transactions are those of standin.webecr.WebEcrStandIn. Terminals are listed as "M-<n>" with TID
 * "9000000<n>"; receipts carry AuthCode "M<n>" and also MID, BatchNumber, a masked CardPAN and
 * CardType. Point the app at it through system_options rows (category provider_url):
 * mellon_base_token_url_demo = tokenUrl(), mellon_base_url_demo = apiUrl().
 */
package standin.mellon;

import com.google.gson.JsonObject;

import standin.webecr.WebEcrStandIn;

import java.io.IOException;

public final class MellonStandIn extends WebEcrStandIn<MellonStandIn> {

    private MellonStandIn(String apiKey, int limitCents) throws IOException {
        super(apiKey, limitCents, "M", "9000000");
    }

    /** Starts one that accepts the given API key and declines amounts above limitCents. */
    public static MellonStandIn start(String apiKey, int limitCents) throws IOException {
        return started(new MellonStandIn(apiKey, limitCents));
    }

    @Override
    protected void receiptFields(JsonObject txn, JsonObject intent, int n) {
        txn.addProperty("MID", "MID-" + intent.get("Terminal").getAsString());
        txn.addProperty("BatchNumber", 1);
        txn.addProperty("CardPAN", "4000********" + String.format("%04d", n));
        txn.addProperty("CardType", "VISA");
    }
}
