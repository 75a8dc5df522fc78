/*
 * Reads the answer of the registry service (rgWsPublic2AfmMethodResponse) into CompanyDetails with
 * a namespace-aware pull parser, so element names are matched without their prefixes. basic_rec
 * gives the name (onomasia), commercial title, street, number, zip code, area and tax office
 * (doy_descr); the profession is the firm_act_descr of the main activity (firm_act_kind 1), or of
 * the first activity listed when none is marked main. A non-empty error_rec, or a SOAP fault,
 * throws an exception carrying the service's description (its code when there is no description).
 */
package com.lanmerix.easycash.services;

import com.lanmerix.easycash.models.CompanyDetails;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AfmResponseParser {

    public CompanyDetails parseResponse(String xmlResponse, String afm) throws Exception {
        XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xmlResponse));

        Map<String, String> basic = new HashMap<>();
        String errorCode = null;
        String errorDescr = null;
        String faultCode = null;
        String faultText = null;
        String mainActivity = null;
        String firstActivity = null;
        String actDescr = null;
        String actKind = null;

        // section is the record being read (basic_rec, error_rec or Fault); text collects the
        // character data since the last tag, so at an end tag it holds a leaf element's value.
        String section = null;
        StringBuilder text = new StringBuilder();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("basic_rec".equals(name) || "error_rec".equals(name) || "Fault".equals(name)) {
                    section = name;
                } else if ("item".equals(name)) {
                    actDescr = null;
                    actKind = null;
                }
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                String value = text.toString().trim();
                text.setLength(0);
                if (name.equals(section)) {
                    section = null;
                } else if ("item".equals(name)) {
                    if (actDescr != null) {
                        if (firstActivity == null) firstActivity = actDescr;
                        if ("1".equals(actKind) && mainActivity == null) mainActivity = actDescr;
                    }
                } else if (!value.isEmpty()) {
                    if ("basic_rec".equals(section)) {
                        basic.put(name, value);
                    } else if ("error_rec".equals(section)) {
                        if ("error_code".equals(name)) errorCode = value;
                        if ("error_descr".equals(name)) errorDescr = value;
                    } else if ("Fault".equals(section)) {
                        if ("Text".equals(name) || "faultstring".equals(name)) faultText = value;
                        if (("Value".equals(name) || "faultcode".equals(name)) && faultCode == null) faultCode = value;
                    } else if ("firm_act_descr".equals(name)) {
                        actDescr = value;
                    } else if ("firm_act_kind".equals(name)) {
                        actKind = value;
                    }
                }
            }
            event = parser.next();
        }

        if (faultText != null || faultCode != null) {
            throw new Exception(faultText != null ? faultText : faultCode);
        }
        if (errorCode != null || errorDescr != null) {
            throw new Exception(errorDescr != null ? errorDescr : errorCode);
        }
        if (basic.isEmpty()) {
            throw new Exception("No registry record in the answer");
        }

        String foundAfm = basic.get("afm");
        return new CompanyDetails(
                foundAfm != null ? foundAfm : afm,
                basic.get("onomasia"),
                basic.get("commer_title"),
                basic.get("postal_address"),
                basic.get("postal_address_no"),
                basic.get("postal_area_description"),
                basic.get("postal_zip_code"),
                mainActivity != null ? mainActivity : firstActivity,
                basic.get("doy_descr"));
    }
}
