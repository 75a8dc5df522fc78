/*
 * Sends transport and delivery-note operations to a remote dispatch service over HTTP and turns
 * the replies into response objects. Construction reads the user id, subscription key and
 * environment from the default shared preferences. The environment fixes the base URL, and the two
 * credentials go out as headers on every request. Most public operations check credentials, build
 * an XML body with buildXmlRequest and post it through executeXmlPost. executeXmlPost tries the
 * reply as JSON first and otherwise hands it to an XML parser for that operation, usually
 * parseResponseDocXml. Cancellation and status lookups build their own query-string requests but
 * repeat the same JSON-then-XML choice inline.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.lanmerix.easycash.BuildConfig;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryReturnRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GenerateGroupQRCodeRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GenerateGroupQRCodeResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GetDeliveryNoteStatusRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GetDeliveryNoteStatusResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.MyDataDispatchResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteResponse;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client για το myDATA Dispatch API της ΑΑΔΕ
 * Χρησιμοποιεί OkHttp + Retrofit
 */
public class MyDataDispatchClient {
        private static final String TAG = "MyDataDispatchClient";

        // TEV / Dev URLs — για DEMO περιβάλλον
        private static final String TEST_PROVIDER_URL = "https://mydataapidev.aade.gr/myDataProvider/";

        // Production URLs
        private static final String PROD_PROVIDER_URL = "https://mydatapi.aade.gr/myDataProvider/";

        // Base URL (χωρίς provider path για Dispatch endpoints)
        private static final String TEST_BASE_URL = "https://mydataapidev.aade.gr/";
        /**
         * The test base URL has no path segment while the production one does, so the same
         * endpoint name resolves under different paths per environment. Both end in a slash, which
         * Retrofit requires of a base URL and which plain concatenation with an endpoint name
         * relies on.
         */
        private static final String PROD_BASE_URL = "https://mydatapi.aade.gr/myDATA/";

        /**
         * Prefix for every endpoint except CancelDeliveryNote, which uses the provider URLs
         * instead; executeXmlPost and getDeliveryNoteStatus append the endpoint name directly to
         * it.
         */
        private final String baseUrl;
        /** CancelDeliveryNote's prefix: the mydata_dispatch_base_url setting, else the provider URL. */
        private final String providerUrl;
        private final String aadeUserId;
        private final String subscriptionKey;
        /**
         * Fixed at construction and also chooses between the two provider URLs for
         * cancelDeliveryNote, so switching environments needs a new client.
         */
        private final boolean isTestEnvironment;

        private final OkHttpClient httpClient;
        private final Gson gson;
        private final MyDataDispatchApiService apiService;

        private MyDataDispatchClient(Context context) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // Missing preferences come back as empty strings, so these fields are never null
                // here and hasCredentials reports them as absent rather than failing.
                aadeUserId = prefs.getString("mydata_username", "");
                subscriptionKey = prefs.getString("mydata_api_key", "");

                // Έλεγχος περιβάλλοντος: DEMO ή PROD από τη ρύθμιση [einvoicing_environment]
                String env = prefs.getString("einvoicing_environment", "DEMO");
                // Only a case-insensitive "DEMO" selects the test environment; "demo" gives test,
                // while "PROD", any other text or a typo all give production.
                isTestEnvironment = "DEMO".equalsIgnoreCase(env);
                baseUrl = prefs.getString("mydata_dispatch_base_url", isTestEnvironment ? TEST_BASE_URL : PROD_BASE_URL);
                providerUrl = prefs.getString("mydata_dispatch_base_url", isTestEnvironment ? TEST_PROVIDER_URL : PROD_PROVIDER_URL);

                // OkHttp Client με logging
                OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS);

                // Full body logging happens only in debug builds, so request XML and reply bodies
                // reach the log there but not in release builds.
                if (BuildConfig.DEBUG) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                                        message -> LogHelper.d(TAG, message));
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                        // Το subscription key δεν γράφεται στα logs
                        logging.redactHeader("ocp-apim-subscription-key");
                        httpBuilder.addInterceptor(logging);
                }

                // Lenient mode lets Gson accept loosely formed JSON, which matters because
                // parseJson is tried on any body that isXmlResponse does not recognise as XML.
                gson = new GsonBuilder()
                                .setLenient()
                                .create();

                // One OkHttpClient serves both Retrofit and the hand-built requests, so the
                // timeouts and the debug logging apply to every call.
                httpClient = httpBuilder.build();

                Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(baseUrl)
                                .client(httpClient)
                                .addConverterFactory(GsonConverterFactory.create(gson))
                                .build();

                apiService = retrofit.create(MyDataDispatchApiService.class);

                // Logs only the environment and base URL; the credentials are kept out of this
                // line.
                LogHelper.i(TAG, "MyDataDispatchClient initialized. Environment: " +
                                (isTestEnvironment ? "TEST" : "PRODUCTION") + ", Base URL: " + baseUrl);
        }

        /**
         * Λήψη instance από Context
         */
        public static MyDataDispatchClient getInstance(Context context) {
                // Nothing is cached: every call rereads the preferences and builds a fresh
                // OkHttpClient, so settings changed by the user take effect on the next
                // getInstance.
                return new MyDataDispatchClient(context);
        }

        /**
         * Έλεγχος αν υπάρχουν valid credentials
         */
        public boolean hasCredentials() {
                // Both values must be non-empty; a value of only spaces still counts as present
                // here.
                return aadeUserId != null && !aadeUserId.isEmpty() &&
                                subscriptionKey != null && !subscriptionKey.isEmpty();
        }

        /**
         * Επιστρέφει ελληνικό κείμενο σφάλματος αν λείπουν credentials
         */
        public String getMissingCredentialsError() {
                // When both are missing, the user id message wins. The final fallback is reached
                // only if both are set, which the callers here never hit because they call this
                // only after hasCredentials has returned false.
                if (aadeUserId == null || aadeUserId.isEmpty()) {
                        return "Το Username MyDATA (aade-user-id) δεν έχει οριστεί.\n" +
                                        "Πηγαίνετε στις Ρυθμίσεις → Κλειδιά MyDATA (AADE) για να το ορίσετε.";
                }
                if (subscriptionKey == null || subscriptionKey.isEmpty()) {
                        return "Η API Key MyDATA (ocp-apim-subscription-key) δεν έχει οριστεί.\n" +
                                        "Πηγαίνετε στις Ρυθμίσεις → Κλειδιά MyDATA (AADE) για να την ορίσετε.";
                }
                return "Τα κλειδιά MyDATA (AADE) δεν έχουν οριστεί.";
        }

        // ===================================================================
        // XML HELPERS
        // ===================================================================

        /** Builder interface για δημιουργία XML request body */
        private interface XmlBuilder {
                /**
                 * Called after the root start tag and before its end tag, so an implementation
                 * writes only the child elements.
                 */
                void build(XmlSerializer serializer) throws Exception;
        }

        /** Parser interface για μετατροπή response σε αντικείμενο */
        private interface XmlResponseParser<T> {
                /**
                 * executeXmlPost calls at most one of these per reply, or parseJson first and then
                 * parseXml when JSON parsing yields nothing.
                 */
                T parseJson(String jsonBody) throws Exception;

                T parseXml(String xmlBody) throws Exception;
        }

        /** Δημιουργεί XML request σε XmlSerializer με root tag */
        private String buildXmlRequest(String rootTag, XmlBuilder builder) throws Exception {
                // The whole document is built in memory and returned as a string for
                // RequestBody.create.
                StringWriter writer = new StringWriter();
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                // Declares UTF-8 with standalone set, which matches the charset in XML_MEDIA_TYPE
                // used for the request body.
                serializer.startDocument("UTF-8", true);
                // An empty namespace gives plain, unprefixed element names; every child written by
                // the builders does the same.
                serializer.startTag("", rootTag);
                builder.build(serializer);
                serializer.endTag("", rootTag);
                serializer.endDocument();
                return writer.toString();
        }

        /**
         * Εκτελεί HTTP POST με XML body, χειρίζεται response:
         * - Αν empty body → null
         * - Αν JSON → parseJson
         * - Αν XML → parseXml
         * - JSON-wrapped XML ("<Root...>" με literal \n,\") → unescape + parseXml
         */
        private <T> T executeXmlPost(String endpoint, String xmlBody, XmlResponseParser<T> parser) throws Exception {
                // The URL is baseUrl plus the endpoint name, for example "RegisterTransfer"
                // appended to the test or production base. The body asks for XML, but replies may
                // still arrive as JSON, which is why both parsers exist.
                Request request = new Request.Builder()
                                .url(baseUrl + endpoint)
                                .header("aade-user-id", aadeUserId)
                                .header("ocp-apim-subscription-key", subscriptionKey)
                                .header("Accept", "application/xml")
                                .post(RequestBody.create(xmlBody, XML_MEDIA_TYPE))
                                .build();

                // A blocking call: it must run off the Android main thread, and connection or
                // timeout failures propagate to the caller as IOException.
                Response response = httpClient.newCall(request).execute();

                // For a non-2xx reply the error body is read before close, because a closed body
                // can no longer be read. The thrown message carries the HTTP code and that body.
                if (!response.isSuccessful()) {
                        String errorBody = response.body() != null ? response.body().string() : "Unknown error";
                        response.close();
                        // response.code() stays available after close because the status is held
                        // on the Response object, not in the body stream.
                        LogHelper.e(TAG, endpoint + " failed. HTTP " + response.code() + ": " + errorBody);
                        throw new Exception(endpoint + " failed: HTTP " + response.code() + " - " + errorBody);
                }

                // string() reads the whole reply into memory; the response is closed right after,
                // so the body is not touched again.
                String rawBody = response.body() != null ? response.body().string() : "";
                response.close();

                LogHelper.i(TAG, endpoint + " HTTP " + response.code() + ", Content-Type=" + response.header("Content-Type"));

                // An empty 2xx reply returns null, so every public method built on this can return
                // null and callers must check for it.
                if (rawBody == null || rawBody.isEmpty()) {
                        LogHelper.w(TAG, endpoint + " returned empty body");
                        return null;
                }

                // JSON is tried only when the body does not look like XML. A null result or a
                // thrown exception falls through to the XML path below.
                if (!isXmlResponse(rawBody)) {
                        // φαίνεται JSON — δοκίμασε να το parse ως JSON
                        try {
                                T jsonResult = parser.parseJson(rawBody);
                                if (jsonResult != null) {
                                        // The cast assumes T extends MyDataDispatchResponse. A
                                        // ClassCastException here is caught by the handler below
                                        // and sends the body on to parseXml.
                                        LogHelper.i(TAG, endpoint + " parsed (JSON). statusCode=" +
                                                        ((MyDataDispatchResponse) jsonResult).statusCode);
                                        return jsonResult;
                                }
                        } catch (Exception e) {
                                // A failed JSON parse is logged only at debug level and is not
                                // rethrown; the XML parser gets the last word.
                                LogHelper.d(TAG, endpoint + " JSON parse failed, trying XML: " + e.getMessage());
                        }
                }

                // Fallback: XML (πιθανόν JSON-wrapped)
                return parser.parseXml(unescapeIfJsonWrapped(rawBody));
        }

        /** Ελέγχει αν το body φαίνεται XML */
        private boolean isXmlResponse(String rawBody) {
                // A null body is reported as not XML, so executeXmlPost would try JSON first;
                // callers here already return early on empty bodies.
                if (rawBody == null) return false;
                String trimmed = rawBody.trim();
                // Any one hint is enough. A leading '<', a JSON string starting with a quote then
                // '<', an XML declaration anywhere, or a <string element anywhere all count. So
                // {"statusCode":"Success"} goes to JSON, while a JSON value that merely contains
                // "<?xml" is treated as XML.
                return trimmed.startsWith("<")
                        || trimmed.startsWith("\"<")
                        || trimmed.contains("<?xml")
                        || trimmed.contains("<string");
        }

        /** Αν το body είναι JSON-wrapped XML (string με escaped \n,\"), un-escape το */
        private String unescapeIfJsonWrapped(String rawBody) {
                String body = rawBody;
                // Only a body whose very first and last characters are double quotes is unwrapped.
                // Leading whitespace or a trailing newline prevents it, and the quotes must be
                // exactly at both ends.
                if (body.length() >= 2 && body.charAt(0) == '"' && body.charAt(body.length() - 1) == '"') {
                        body = body.substring(1, body.length() - 1)
                                .replace("\\\"", "\"")
                                .replace("\\r\\n", "\r\n")
                                .replace("\\n", "\n")
                                .replace("\\t", "\t");
                        LogHelper.d(TAG, "Unescaped JSON-wrapped XML body");
                }
                return body;
        }

        /**
         * Αν το body είναι <string ...>escaped XML</string>,
         * αποκωδικοποιεί τα XML entities και επιστρέφει το εσωτερικό XML.
         */
        private String unwrapSoapString(String rawBody) {
                // The start and end checks run on the trimmed text, so surrounding whitespace does
                // not stop the unwrap.
                String trimmed = rawBody.trim();
                if (trimmed.startsWith("<string") && trimmed.endsWith("</string>")) {
                        // The first '>' is taken as the end of the opening <string ...> tag,
                        // attributes included, and the last </string> as the end of its content.
                        int start = trimmed.indexOf('>');
                        int end = trimmed.lastIndexOf("</string>");
                        if (start >= 0 && end > start) {
                                // &amp; is decoded after &lt;, &gt; and &quot;, so an escaped
                                // "&amp;lt;" becomes the text "&lt;" rather than "<".
                                String inner = trimmed.substring(start + 1, end)
                                        .replace("&lt;", "<")
                                        .replace("&gt;", ">")
                                        .replace("&quot;", "\"")
                                        .replace("&amp;", "&")
                                        .replace("&apos;", "'");
                                LogHelper.d(TAG, "Unwrapped SOAP <string> element, inner length: " + inner.length());
                                return inner;
                        }
                }
                // When the body is not a <string> wrapper, the original text is returned
                // untrimmed.
                return rawBody;
        }

        /**
         * Generic ResponseDoc XML parser: εξάγει statusCode + errors + markValue.
         * Καλεί τη setMarkValue που θέτει το mark στο response αντικείμενο.
         */
        private <T extends MyDataDispatchResponse> T parseResponseDocXml(
                        String xmlBody, T resp, String... markFieldNames) {
                // The whole parse is guarded. On malformed XML the error is logged and resp is
                // returned with whatever fields were already set, never null.
                try {
                        XmlPullParser xpp = Xml.newPullParser();
                        xpp.setInput(new StringReader(xmlBody));
                        int evt = xpp.getEventType();
                        List<MyDataDispatchResponse.Error> errors = new ArrayList<>();
                        boolean inError = false;
                        MyDataDispatchResponse.Error currentError = null;

                        // Elements are matched by local name at any depth, so statusCode or a mark
                        // field nested anywhere in the document is picked up.
                        while (evt != XmlPullParser.END_DOCUMENT) {
                                if (evt == XmlPullParser.START_TAG) {
                                        String name = xpp.getName();
                                        if ("statusCode".equals(name)) {
                                                // nextText leaves the parser on this element's
                                                // END_TAG, and the xpp.next() at the bottom of the
                                                // loop moves past it.
                                                resp.statusCode = xpp.nextText().trim();
                                        } else if ("errors".equals(name)) {
                                                // skip
                                        } else if ("error".equals(name)) {
                                                // Each <error> starts a fresh Error. message and
                                                // code are captured only while inside one; outside
                                                // an error those names fall through to the
                                                // mark-field check.
                                                inError = true;
                                                currentError = new MyDataDispatchResponse.Error();
                                        } else if ("message".equals(name) && inError) {
                                                currentError.message = xpp.nextText().trim();
                                        } else if ("code".equals(name) && inError) {
                                                currentError.code = xpp.nextText().trim();
                                        } else {
                                                // Every listed name maps to the same target field,
                                                // so the last matching element in the document wins.
                                                // For cancelDeliveryNote, whichever of
                                                // cancellationMark and transferMark comes later sets
                                                // transferMark.
                                                for (String mf : markFieldNames) {
                                                        if (mf.equals(name)) {
                                                                String val = xpp.nextText().trim();
                                                                try {
                                                                        // A non-numeric or empty mark is skipped and leaves
                                                                        // the field at its default; break stops checking
                                                                        // further names for this element.
                                                                        long markVal = Long.parseLong(val);
                                                                        setMarkValue(resp, markVal);
                                                                } catch (NumberFormatException e) {
                                                                        // skip
                                                                }
                                                                break;
                                                        }
                                                }
                                        }
                                } else if (evt == XmlPullParser.END_TAG) {
                                        // An error is added only when its end tag is seen, and the
                                        // flag is cleared so a later message or code outside any
                                        // error is not attached to it.
                                        if ("error".equals(xpp.getName())) {
                                                inError = false;
                                                if (currentError != null) errors.add(currentError);
                                                currentError = null;
                                        }
                                }
                                evt = xpp.next();
                        }
                        // With no errors found, resp.errors keeps its default instead of being set
                        // to an empty list.
                        if (!errors.isEmpty()) {
                                resp.errors = errors;
                        }
                        LogHelper.i(TAG, "ResponseDoc parsed. statusCode=" + resp.statusCode + ", errors=" + errors.size());
                } catch (Exception e) {
                        LogHelper.e(TAG, "ResponseDoc XML parsing failed: " + e.getMessage());
                }
                return resp;
        }

        /** Θέτει την τιμή mark στο πεδίο του εκάστοτε response */
        private void setMarkValue(MyDataDispatchResponse resp, long markVal) {
                // The mark is routed by runtime type. A response of any other type, such as
                // GenerateGroupQRCodeResponse, silently ignores it.
                if (resp instanceof RegisterTransferResponse) {
                        ((RegisterTransferResponse) resp).transferMark = markVal;
                } else if (resp instanceof RejectDeliveryNoteResponse) {
                        ((RejectDeliveryNoteResponse) resp).rejectMark = markVal;
                } else if (resp instanceof ConfirmDeliveryOutcomeResponse) {
                        ((ConfirmDeliveryOutcomeResponse) resp).deliveryOutcomeMark = markVal;
                }
        }

        // ===================================================================
        // API METHODS — όλες XML, με JSON fallback
        // ===================================================================

        /**
         * Καταχώριση μεταφοράς
         */
        public RegisterTransferResponse registerTransfer(RegisterTransferRequest request) throws Exception {
                // The credentials check comes before any serialization or network work. The
                // IllegalStateException carries the Greek message from getMissingCredentialsError,
                // ready to show to the user.
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                LogHelper.i(TAG, "Calling RegisterTransfer for qrUrl: " + request.qrUrl);

                // qrUrl is always written under the Transport root, while the rest of
                // transportDetail is optional.
                String xmlBody = buildXmlRequest("Transport", serializer -> {
                        serializer.startTag("", "qrUrl");
                        serializer.text(request.qrUrl);
                        serializer.endTag("", "qrUrl");

                        // Without transportDetail the body holds only qrUrl. With it,
                        // transportType is always written through String.valueOf and the other
                        // children only when non-null, in this fixed order.
                        if (request.transportDetail != null) {
                                serializer.startTag("", "transportDetail");
                                if (request.transportDetail.vehicleNumber != null) {
                                        serializer.startTag("", "vehicleNumber");
                                        serializer.text(request.transportDetail.vehicleNumber);
                                        serializer.endTag("", "vehicleNumber");
                                }
                                serializer.startTag("", "transportType");
                                serializer.text(String.valueOf(request.transportDetail.transportType));
                                serializer.endTag("", "transportType");
                                if (request.transportDetail.carrierVatNumber != null) {
                                        serializer.startTag("", "carrierVatNumber");
                                        serializer.text(request.transportDetail.carrierVatNumber);
                                        serializer.endTag("", "carrierVatNumber");
                                }
                                if (request.transportDetail.pNumber != null) {
                                        serializer.startTag("", "pNumber");
                                        serializer.text(request.transportDetail.pNumber);
                                        serializer.endTag("", "pNumber");
                                }
                                // packingsDeclaration is written whenever its packages list is
                                // non-null, so an empty list produces an empty packingsDeclaration
                                // element.
                                if (request.transportDetail.packingsDeclaration != null
                                        && request.transportDetail.packingsDeclaration.packages != null) {
                                        serializer.startTag("", "packingsDeclaration");
                                        for (RegisterTransferRequest.PackageDetail pkg
                                                : request.transportDetail.packingsDeclaration.packages) {
                                                serializer.startTag("", "PackageDetail");
                                                serializer.startTag("", "packagingType");
                                                serializer.text(String.valueOf(pkg.packagingType));
                                                serializer.endTag("", "packagingType");
                                                serializer.startTag("", "quantity");
                                                serializer.text(String.valueOf(pkg.quantity));
                                                serializer.endTag("", "quantity");
                                                if (pkg.otherPackagingTypeTitle != null) {
                                                        serializer.startTag("", "otherPackagingTypeTitle");
                                                        serializer.text(pkg.otherPackagingTypeTitle);
                                                        serializer.endTag("", "otherPackagingTypeTitle");
                                                }
                                                serializer.endTag("", "PackageDetail");
                                        }
                                        serializer.endTag("", "packingsDeclaration");
                                }
                                serializer.endTag("", "transportDetail");
                        }
                });

                // The XML path reads transferMark into RegisterTransferResponse.transferMark via
                // setMarkValue.
                return executeXmlPost("RegisterTransfer", xmlBody, new XmlResponseParser<RegisterTransferResponse>() {
                        @Override
                        public RegisterTransferResponse parseJson(String jsonBody) throws Exception {
                                return gson.fromJson(jsonBody, RegisterTransferResponse.class);
                        }

                        @Override
                        public RegisterTransferResponse parseXml(String xmlBody) throws Exception {
                                RegisterTransferResponse resp = new RegisterTransferResponse();
                                return parseResponseDocXml(xmlBody, resp, "transferMark");
                        }
                });
        }

        /**
         * Επιβεβαίωση έκβασης παράδοσης
         */
        public ConfirmDeliveryOutcomeResponse confirmDeliveryOutcome(ConfirmDeliveryOutcomeRequest request)
                throws Exception {
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                // Only qrUrl and outcome are logged; the packaging details are left out of the log
                // line.
                LogHelper.i(TAG, "Calling ConfirmDeliveryOutcome for qrUrl: " + request.qrUrl
                        + ", outcome: " + request.outcome);

                // qrUrl and outcome are always written. deliveredWithoutRecipient and
                // deliveredPackaging are optional.
                String xmlBody = buildXmlRequest("ConfirmDeliveryOutcomeRequest", serializer -> {
                        serializer.startTag("", "qrUrl");
                        serializer.text(request.qrUrl);
                        serializer.endTag("", "qrUrl");
                        serializer.startTag("", "outcome");
                        serializer.text(request.outcome);
                        serializer.endTag("", "outcome");
                        // A Boolean with three states: null omits the element, and otherwise
                        // "true" or "false" is written.
                        if (request.deliveredWithoutRecipient != null) {
                                serializer.startTag("", "deliveredWithoutRecipient");
                                serializer.text(request.deliveredWithoutRecipient ? "true" : "false");
                                serializer.endTag("", "deliveredWithoutRecipient");
                        }
                        // Unlike registerTransfer, an empty list here omits the deliveredPackaging
                        // element entirely.
                        if (request.deliveredPackaging != null && !request.deliveredPackaging.isEmpty()) {
                                serializer.startTag("", "deliveredPackaging");
                                for (ConfirmDeliveryOutcomeRequest.PackageDetail pkg
                                        : request.deliveredPackaging) {
                                        serializer.startTag("", "PackageDetail");
                                        serializer.startTag("", "packagingType");
                                        serializer.text(String.valueOf(pkg.packagingType));
                                        serializer.endTag("", "packagingType");
                                        serializer.startTag("", "quantity");
                                        serializer.text(String.valueOf(pkg.quantity));
                                        serializer.endTag("", "quantity");
                                        if (pkg.otherPackagingTypeTitle != null) {
                                                serializer.startTag("", "otherPackagingTypeTitle");
                                                serializer.text(pkg.otherPackagingTypeTitle);
                                                serializer.endTag("", "otherPackagingTypeTitle");
                                        }
                                        serializer.endTag("", "PackageDetail");
                                }
                                serializer.endTag("", "deliveredPackaging");
                        }
                });

                return executeXmlPost("ConfirmDeliveryOutcome", xmlBody, new XmlResponseParser<ConfirmDeliveryOutcomeResponse>() {
                        @Override
                        public ConfirmDeliveryOutcomeResponse parseJson(String jsonBody) throws Exception {
                                return gson.fromJson(jsonBody, ConfirmDeliveryOutcomeResponse.class);
                        }

                        @Override
                        public ConfirmDeliveryOutcomeResponse parseXml(String xmlBody) throws Exception {
                                ConfirmDeliveryOutcomeResponse resp = new ConfirmDeliveryOutcomeResponse();
                                // deliveryOutcomeMark is the only mark name read on the XML path.
                                return parseResponseDocXml(xmlBody, resp, "deliveryOutcomeMark");
                        }
                });
        }

        /**
         * Απόρριψη δελτίου αποστολής
         */
        public RejectDeliveryNoteResponse rejectDeliveryNote(RejectDeliveryNoteRequest request) throws Exception {
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                // Logs both identifiers because either one may be what the request is built from.
                LogHelper.i(TAG, "Calling RejectDeliveryNote for qrUrl: " + request.qrUrl
                        + ", mark: " + request.invoiceMark);

                // Every field is optional. With qrUrl and invoiceMark both null the root element
                // is sent empty, and an empty rejectionReason is dropped just like a null one.
                String xmlBody = buildXmlRequest("RejectDeliveryNoteRequest", serializer -> {
                        if (request.qrUrl != null) {
                                serializer.startTag("", "qrUrl");
                                serializer.text(request.qrUrl);
                                serializer.endTag("", "qrUrl");
                        }
                        if (request.invoiceMark != null) {
                                serializer.startTag("", "invoiceMark");
                                serializer.text(String.valueOf(request.invoiceMark));
                                serializer.endTag("", "invoiceMark");
                        }
                        if (request.rejectionReason != null && !request.rejectionReason.isEmpty()) {
                                serializer.startTag("", "rejectionReason");
                                serializer.text(request.rejectionReason);
                                serializer.endTag("", "rejectionReason");
                        }
                });

                return executeXmlPost("RejectDeliveryNote", xmlBody, new XmlResponseParser<RejectDeliveryNoteResponse>() {
                        @Override
                        public RejectDeliveryNoteResponse parseJson(String jsonBody) throws Exception {
                                return gson.fromJson(jsonBody, RejectDeliveryNoteResponse.class);
                        }

                        @Override
                        public RejectDeliveryNoteResponse parseXml(String xmlBody) throws Exception {
                                RejectDeliveryNoteResponse resp = new RejectDeliveryNoteResponse();
                                // The XML path stores rejectMark into
                                // RejectDeliveryNoteResponse.rejectMark.
                                return parseResponseDocXml(xmlBody, resp, "rejectMark");
                        }
                });
        }

        /**
         * Ακύρωση δελτίου αποστολής
         * Το body της απάντησης μπορεί να είναι JSON, XML ή SOAP-wrapped XML
         */
        public RegisterTransferResponse cancelDeliveryNote(Long mark, String entityVatNumber)
                throws Exception {
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                LogHelper.i(TAG, "Calling CancelDeliveryNote for mark: " + mark
                        + ", entityVat: " + entityVatNumber);

                // POST χωρίς XML body (μόνο query params + headers)
                String url = providerUrl
                        + "CancelDeliveryNote?mark=" + mark + "&entityVatNumber=" + entityVatNumber;

                // The request has an empty XML-typed POST body, with its parameters in the query
                // string. For mark 123 and VAT "999" the URL ends in
                // "CancelDeliveryNote?mark=123&entityVatNumber=999"; a null mark or VAT number is
                // concatenated as the text "null".
                Request request = new Request.Builder()
                        .url(url)
                        .header("aade-user-id", aadeUserId)
                        .header("ocp-apim-subscription-key", subscriptionKey)
                        .header("Accept", "application/xml")
                        .post(RequestBody.create("", XML_MEDIA_TYPE))
                        .build();

                // The same failure handling as executeXmlPost: a non-2xx reply reads its error
                // body before close and throws with the code and that body.
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                        String errorBody = response.body() != null ? response.body().string() : "Unknown error";
                        response.close();
                        LogHelper.e(TAG, "CancelDeliveryNote failed. HTTP " + response.code() + ": " + errorBody);
                        throw new Exception("CancelDeliveryNote failed: HTTP "
                                + response.code() + " - " + errorBody);
                }

                String rawBody = response.body() != null ? response.body().string() : "";
                response.close();

                LogHelper.i(TAG, "CancelDeliveryNote HTTP " + response.code() + ", Content-Type=" + response.header("Content-Type"));

                // An empty 2xx reply returns null, as in executeXmlPost.
                if (rawBody == null || rawBody.isEmpty()) {
                        LogHelper.w(TAG, "CancelDeliveryNote returned empty body");
                        return null;
                }

                // A JSON reply is mapped onto RegisterTransferResponse, the same type the XML path
                // fills.
                if (!isXmlResponse(rawBody)) {
                        try {
                                RegisterTransferResponse jsonResult = gson.fromJson(rawBody, RegisterTransferResponse.class);
                                if (jsonResult != null) {
                                        LogHelper.i(TAG, "CancelDeliveryNote parsed (JSON). statusCode=" + jsonResult.statusCode);
                                        return jsonResult;
                                }
                        } catch (Exception e) {
                                LogHelper.d(TAG, "CancelDeliveryNote JSON parse failed, trying XML: " + e.getMessage());
                        }
                }

                // Fallback: XML response (πιθανόν SOAP-wrapped)
                String xmlBody = unwrapSoapString(rawBody);
                // The SOAP unwrap runs before the JSON unescape.
                // "<string>&lt;ResponseDoc&gt;…</string>" becomes "<ResponseDoc>…", while a quoted
                // body passes through the first step unchanged and is unescaped by the second.
                xmlBody = unescapeIfJsonWrapped(xmlBody);
                // Parsing goes ahead only when a declaration or a ResponseDoc element is present.
                // Otherwise the first 200 characters of the raw reply are logged and null is
                // returned.
                if (!xmlBody.contains("<?xml") && !xmlBody.contains("<ResponseDoc")) {
                        LogHelper.e(TAG, "CancelDeliveryNote unrecognized format: "
                                + rawBody.substring(0, Math.min(200, rawBody.length())));
                        return null;
                }
                LogHelper.w(TAG, "CancelDeliveryNote returned XML, parsing manually");
                RegisterTransferResponse resp = new RegisterTransferResponse();
                // Either cancellationMark or transferMark ends up in transferMark, whichever
                // appears last.
                return parseResponseDocXml(xmlBody, resp, "cancellationMark", "transferMark");
        }

    /**
     * Έλεγχος κατάστασης δελτίου αποστολής
     * Χειρίζεται JSON, XML string και JSON-wrapped-XML responses
     */
    public GetDeliveryNoteStatusResponse getDeliveryNoteStatus(GetDeliveryNoteStatusRequest request)
            throws Exception {
        if (!hasCredentials()) {
            throw new IllegalStateException(getMissingCredentialsError());
        }

        // A null mark is not rejected here and reaches the URL as "mark=null".
        Long responseMark = null;
        if (request.mark != null) {
            responseMark = request.mark;
        }

        LogHelper.i(TAG, "Calling GetDeliveryNoteStatus with mark=" + responseMark);

        // A GET against baseUrl that asks for JSON, unlike the other operations, which ask for
        // XML.
        Request httpRequest = new Request.Builder()
                .url(baseUrl + "GetDeliveryNoteStatus?mark=" + responseMark)
                .header("aade-user-id", aadeUserId)
                .header("ocp-apim-subscription-key", subscriptionKey)
                .header("Accept", "application/json")
                .get()
                .build();

        Response httpResponse = httpClient.newCall(httpRequest).execute();
        // In this branch the body is read once into rawBody, and every path below returns from
        // that string.
        if (httpResponse.isSuccessful()) {
            ResponseBody body = httpResponse.body();
            String rawBody = body != null ? body.string() : "";

            String ct = httpResponse.header("Content-Type");
            LogHelper.i(TAG, "GetDeliveryNoteStatus HTTP " + httpResponse.code() + ", Content-Type=" + ct);

            // Unlike the POST operations, an empty body yields an empty response object, not null.
            if (rawBody != null && !rawBody.isEmpty()) {
                // Πρώτα δοκίμασε JSON parsing
                boolean looksLikeJson = !isXmlResponse(rawBody);
                // JSON is tried first, and only for bodies that isXmlResponse does not flag; a
                // null result or an exception falls through to the XML check.
                if (looksLikeJson) {
                    try {
                        GetDeliveryNoteStatusResponse jsonResult = gson.fromJson(rawBody, GetDeliveryNoteStatusResponse.class);
                        if (jsonResult != null) {
                            LogHelper.i(TAG, "GetDeliveryNoteStatus success (JSON). status: " + jsonResult.status);
                            return jsonResult;
                        }
                    } catch (Exception e) {
                        LogHelper.d(TAG, "JSON parse failed, trying XML fallback: " + e.getMessage());
                    }
                }

                // Fallback: XML parsing — τα XML μπορεί να είναι επίσης JSON-wrapped
                String xmlBody = unescapeIfJsonWrapped(rawBody);
                // XML is parsed only if a declaration is present, so a bare "<ResponseDoc>"
                // without "<?xml" ends as unrecognised here.
                if (xmlBody.contains("<?xml")) {
                    LogHelper.w(TAG, "GetDeliveryNoteStatus returned XML, parsing manually");
                    return parseXmlStatusResponse(xmlBody);
                }

                // Αν δεν είναι ούτε JSON ούτε XML, επέστρεψε κενό
                LogHelper.e(TAG, "Unrecognized response format: " + rawBody.substring(0, Math.min(200, rawBody.length())));
                // An unrecognised format still returns a non-null empty object after logging the
                // first 200 characters.
                return new GetDeliveryNoteStatusResponse();
            } else {
                LogHelper.w(TAG, "GetDeliveryNoteStatus returned empty body");
                return new GetDeliveryNoteStatusResponse();
            }
        } else {
            // The error body is read before close, and the thrown message carries the HTTP code
            // and that body.
            String errorBody = httpResponse.body() != null ? httpResponse.body().string() : "Unknown error";
            httpResponse.close();
            LogHelper.e(TAG, "GetDeliveryNoteStatus failed. HTTP " + httpResponse.code() + ": " + errorBody);
            throw new Exception("GetDeliveryNoteStatus failed: HTTP "
                    + httpResponse.code() + " - " + errorBody);
        }
    }

    /**
     * Parse XML response for getDeliveryNoteStatus
     * Uses built-in XmlPullParser
     */
    private GetDeliveryNoteStatusResponse parseXmlStatusResponse(String xml) {
        // statusCode is preset to "Success" and is replaced by the reply's statusCode element when
        // one is present.
        GetDeliveryNoteStatusResponse resp = new GetDeliveryNoteStatusResponse();
        resp.statusCode = "Success";
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String currentTag = xpp.getName();
                    // Tags are matched by name at any depth, and names not listed are ignored. The
                    // lifecycleHistory skip below keeps nested entries from overwriting these
                    // top-level values.
                    switch (currentTag) {
                        case "statusCode":
                            resp.statusCode = xpp.nextText().trim();
                            break;
                        case "invoiceMark":
                            try {
                                String val = xpp.nextText().trim();
                                // A missing or non-numeric invoiceMark is swallowed and leaves the
                                // field unset.
                                resp.invoiceMark = Long.parseLong(val);
                            } catch (Exception ignore) {}
                            break;
                        case "status":
                            // The textual status is turned into its int code through
                            // parseStatusCode.
                            int statusCode = parseStatusCode(xpp.nextText().trim());
                            resp.status = statusCode;
                            break;
                        case "dispatchTimestamp":
                            resp.dispatchTimestamp = xpp.nextText().trim();
                            break;
                        case "qrUrl":
                            resp.qrUrl = xpp.nextText().trim();
                            break;
                        case "lifecycleHistory":
                            // Skip αυτό το block
                            int depth = 1;
                            while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                                if (eventType == XmlPullParser.START_TAG && "lifecycleHistory".equals(xpp.getName())) depth++;
                                else if (eventType == XmlPullParser.END_TAG && "lifecycleHistory".equals(xpp.getName())) depth--;
                            }
                            break;
                    }
                }
                eventType = xpp.next();
            }
            LogHelper.i(TAG, "XML parsed: invoiceMark=" + resp.invoiceMark + ", status=" + resp.status + ", qrUrl=" + resp.qrUrl);
        } catch (Exception e) {
            LogHelper.e(TAG, "XML parsing failed: " + e.getMessage());
            throw new IllegalStateException("GetDeliveryNoteStatus XML parsing failed: " + e.getMessage(), e);
        }
        return resp;
    }

    /** Μετατρέπει string status σε int: REGISTERED=1, INTRANSIT=3, CANCELLED=2, REJECTED=4, κλπ */
    private int parseStatusCode(String s) {
        // A null string and any unlisted name both map to 0.
        if (s == null) return 0;
        // Case and underscores are normalised first, so "In_Transit" becomes "INTRANSIT" and gives
        // 3, and "delivered_by_carrier" gives 5.
        String u = s.toUpperCase().replace("_", "");
        switch (u) {
            case "REGISTERED": return 1;
            case "CANCELLED": return 2;
            case "INTRANSIT": return 3;
            case "REJECTED": return 4;
            case "DELIVEREDBYCARRIER": return 5;
            case "FAILEDDELIVERY": return 7;
            case "COMPLETED": return 8;
            case "INTRANSITRETURN": return 9;
            default: return 0;
        }
    }

        /**
         * Ομαδικό QR για πολλά QR μεταφοράς
         */
        public GenerateGroupQRCodeResponse generateGroupQRCode(GenerateGroupQRCodeRequest request)
                throws Exception {
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                LogHelper.i(TAG, "Calling GenerateGroupQRCode for "
                        + (request.qrUrls != null ? request.qrUrls.size() : 0) + " QR codes");

                String xmlBody = buildXmlRequest("GenerateGroupQRCodeRequest", serializer -> {
                        // A null or empty list still sends an empty GenerateGroupQRCodeRequest
                        // root with no qrUrls element.
                        if (request.qrUrls != null && !request.qrUrls.isEmpty()) {
                                serializer.startTag("", "qrUrls");
                                for (String url : request.qrUrls) {
                                        serializer.startTag("", "qrUrl");
                                        serializer.text(url);
                                        serializer.endTag("", "qrUrl");
                                }
                                serializer.endTag("", "qrUrls");
                        }
                });

                // Uses its own XML parser because the group reply carries groupQrUrl, qrUrlsCount
                // and expiresAt. Unlike parseResponseDocXml, parsing errors here are not caught
                // and propagate out of executeXmlPost to the caller.
                return executeXmlPost("GenerateGroupQRCode", xmlBody, new XmlResponseParser<GenerateGroupQRCodeResponse>() {
                        @Override
                        public GenerateGroupQRCodeResponse parseJson(String jsonBody) throws Exception {
                                return gson.fromJson(jsonBody, GenerateGroupQRCodeResponse.class);
                        }

                        @Override
                        public GenerateGroupQRCodeResponse parseXml(String xmlBody) throws Exception {
                                GenerateGroupQRCodeResponse resp = new GenerateGroupQRCodeResponse();
                                XmlPullParser xpp = Xml.newPullParser();
                                xpp.setInput(new StringReader(xmlBody));
                                int evt = xpp.getEventType();
                                List<MyDataDispatchResponse.Error> errors = new ArrayList<>();
                                boolean inError = false;
                                MyDataDispatchResponse.Error currentError = null;

                                while (evt != XmlPullParser.END_DOCUMENT) {
                                        if (evt == XmlPullParser.START_TAG) {
                                                String name = xpp.getName();
                                                if ("statusCode".equals(name)) {
                                                        resp.statusCode = xpp.nextText().trim();
                                                } else if ("error".equals(name)) {
                                                        inError = true;
                                                        currentError = new MyDataDispatchResponse.Error();
                                                } else if ("message".equals(name) && inError) {
                                                        currentError.message = xpp.nextText().trim();
                                                } else if ("code".equals(name) && inError) {
                                                        currentError.code = xpp.nextText().trim();
                                                } else if ("groupQrUrl".equals(name)) {
                                                        resp.groupQrUrl = xpp.nextText().trim();
                                                } else if ("qrUrlsCount".equals(name)) {
                                                        // A missing or non-numeric count is ignored and
                                                        // qrUrlsCount keeps its default.
                                                        try { resp.qrUrlsCount = Integer.parseInt(xpp.nextText().trim()); } catch (Exception e) {}
                                                } else if ("expiresAt".equals(name)) {
                                                        resp.expiresAt = xpp.nextText().trim();
                                                }
                                        } else if (evt == XmlPullParser.END_TAG) {
                                                if ("error".equals(xpp.getName())) {
                                                        inError = false;
                                                        if (currentError != null) errors.add(currentError);
                                                        currentError = null;
                                                }
                                        }
                                        evt = xpp.next();
                                }
                                // As in parseResponseDocXml, errors is assigned only when at least
                                // one complete error element was read.
                                if (!errors.isEmpty()) resp.errors = errors;
                                return resp;
                        }
                });
        }

        /**
         * Επιβεβαίωση επιστροφής εμπορευμάτων
         */
        public ConfirmDeliveryOutcomeResponse confirmDeliveryReturn(ConfirmDeliveryReturnRequest request)
                throws Exception {
                if (!hasCredentials()) {
                        throw new IllegalStateException(getMissingCredentialsError());
                }

                LogHelper.i(TAG, "Calling ConfirmDeliveryReturn for qrUrl: " + request.qrUrl);

                // The request carries only qrUrl, under its own root element.
                String xmlBody = buildXmlRequest("ConfirmDeliveryReturnRequest", serializer -> {
                        serializer.startTag("", "qrUrl");
                        serializer.text(request.qrUrl);
                        serializer.endTag("", "qrUrl");
                });

                return executeXmlPost("ConfirmDeliveryReturn", xmlBody, new XmlResponseParser<ConfirmDeliveryOutcomeResponse>() {
                        @Override
                        public ConfirmDeliveryOutcomeResponse parseJson(String jsonBody) throws Exception {
                                return gson.fromJson(jsonBody, ConfirmDeliveryOutcomeResponse.class);
                        }

                        @Override
                        public ConfirmDeliveryOutcomeResponse parseXml(String xmlBody) throws Exception {
                                ConfirmDeliveryOutcomeResponse resp = new ConfirmDeliveryOutcomeResponse();
                                // The reply is a ConfirmDeliveryOutcomeResponse, so setMarkValue
                                // stores either deliveryReturnMark or deliveryOutcomeMark in its
                                // deliveryOutcomeMark field, whichever appears last.
                                return parseResponseDocXml(xmlBody, resp, "deliveryReturnMark", "deliveryOutcomeMark");
                        }
                });
        }

        /**
         * Επιστρέφει true αν το περιβάλλον είναι TEST
         */
        public boolean isTestEnvironment() {
                return isTestEnvironment;
        }

        /**
         * Επιστρέφει το τρέχον aade-user-id
         */
        public String getAadeUserId() {
                // Returns the value read at construction, an empty string when the preference is
                // unset.
                return aadeUserId;
        }

/** MediaType για XML requests */
private static final MediaType XML_MEDIA_TYPE =
        MediaType.parse("application/xml; charset=utf-8");
}
