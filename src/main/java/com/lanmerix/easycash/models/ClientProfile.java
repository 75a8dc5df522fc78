/*
 * Plain public-field profile of a client account, holding business identity, a blocked flag,
 * provider routing data with a credentials map, and Firebase Timestamps for license expiry and
 * last login. It has no behaviour, and fields default to null or false.
 */
package com.lanmerix.easycash.models;

import com.google.firebase.Timestamp;

import java.util.Map;

/**
 * ClientProfile Model for EasyCash
 * Αποτελεί τον σύνδεσμο μεταξύ του Master και του Client για το Licensing και το Routing.
 */
public class ClientProfile {
    public String businessName;
    public String afm;
    public String username;
    public boolean isBlocked;
    
    // --- Provider routing fields ---
    public String providerName;
    public String providerEnvironment;
    public String activeDeviceId;
    public Map<String, String> providerCredentials;

    // --- Αποτελεί τον σύνδεσμο με το Licensing ---
    public Timestamp licenseExpiry; 
    
    public Timestamp lastLogin; // Τελευταία παρουσία
}
