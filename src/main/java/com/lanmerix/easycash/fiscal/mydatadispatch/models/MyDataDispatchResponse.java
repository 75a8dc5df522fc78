/*
 * Base for all dispatch replies. Gson fills statusCode and the error list, isSuccess compares the
 * code, and getErrorMessage folds the errors into one display string. Subclasses only add their
 * own result fields.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Base response model for myDATA Dispatch operations
 * Holds the status code and error list returned by AADE
 */
public class MyDataDispatchResponse {
    
    @SerializedName("statusCode")
    public String statusCode; // "Success" or an error status
    
    @SerializedName("errors")
    public List<Error> errors;
    
    /**
     * Error details from AADE response
     */
    public static class Error {
        @SerializedName("code")
        public String code; // Error code
        
        @SerializedName("message")
        public String message; // Error description
        
    }
    
    /**
     * Check if the response indicates success
     * @return true if statusCode is "Success"
     */
    public boolean isSuccess() {
        // The comparison is case-sensitive. A null statusCode returns false instead of throwing,
        // because the call starts from the literal.
        return "Success".equals(statusCode);
    }
    
    /**
     * Get formatted error message for display
     * @return formatted error message
     */
    public String getErrorMessage() {
        // Example: errors [{code "101", message "Bad URL"}, {code null, message "Late"}] give
        // "[101] Bad URL; Late; ", trailing separator included.
        if (errors != null && !errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Error error : errors) {
                if (error.code != null) {
                    sb.append("[").append(error.code).append("] ");
                }
                if (error.message != null) {
                    sb.append(error.message).append("; ");
                }
            }
            // If every entry has a null code and a null message, the result is an empty string,
            // not "Unknown error". That text comes only for a null or empty list.
            return sb.toString();
        }
        return "Unknown error";
    }
    
}
