/*
 * Extracts company details from a VIES XML response with a pull parser. The text of the vatNumber,
 * countryCode, valid, name and address elements is copied into a ViesCompanyDetails, and any field
 * whose element is absent keeps its default.
 */
package com.lanmerix.easycash.services;

import android.util.Xml;

import com.lanmerix.easycash.models.ViesCompanyDetails;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViesResponseParser {

    /**
     * Parses the raw XML response string from the VIES service and extracts detailed company information.
     * @param xmlResponse The raw XML string from VIES.
     * @return A ViesCompanyDetails object filled with the fields found in the response.
     */
    public ViesCompanyDetails parseResponse(String xmlResponse) throws XmlPullParserException, IOException {
        ViesCompanyDetails details = new ViesCompanyDetails();

        XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setInput(new StringReader(xmlResponse));

        int eventType = parser.getEventType();
        // Holds the name of the innermost open element, or null after any end tag, so whitespace
        // between elements is never stored.
        String currentTag = null;

        // Malformed XML makes next throw XmlPullParserException, which reaches the caller without
        // a partial result.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Names are compared exactly as getName returns them. If an element appears
                    // more than once, the last text wins.
                    currentTag = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    if (currentTag != null) {
                        String text = parser.getText();
                        switch (currentTag) {
                            case "vatNumber":
                                details.vatNumber = text;
                                break;
                            case "countryCode":
                                details.countryCode = text;
                                break;
                            case "valid":
                                // Only the text true, in any letter case, sets isValid; any other
                                // text sets it to false.
                                details.isValid = "true".equalsIgnoreCase(text);
                                break;
                            case "name":
                                details.name = text;
                                break;
                            case "address":
                                details.address = text;
                                break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    currentTag = null;
                    break;
            }
            eventType = parser.next();
        }

        return details;
    }
}
