package com.lanmerix.easycash.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats a sale rejection as a comment and appends it to existing comments.
 *
 * <p>The comment format is:
 * <pre>
 * PREFIX [ERROR_CATEGORY/ERROR_CODE]: ERROR_MESSAGE
 * </pre>
 *
 * <p>If existing comments are present, the comment is appended with a pipe separator:
 * <pre>
 * [existing comments] | PREFIX [CATEGORY/CODE]: ErrorMessage
 * </pre>
 */
public final class SaleRejectionMarker {

    private SaleRejectionMarker() {}

    /**
     * Builds the rejection comment string from validation error details.
     *
     * <p>Category and code are placed in brackets, separated by a slash; blank ones are omitted.
     *
     * @param prefix the rejection comment prefix, may be null
     * @param errorCode the error code, may be null
     * @param errorCategory the error category, may be null
     * @param errorMessage the human-readable error message, may be null
     * @return formatted rejection comment string
     */
    public static String buildComment(String prefix, String errorCode, String errorCategory, String errorMessage) {
        String safePrefix = prefix != null ? prefix.trim() : "";
        String safeCategory = null;
        if (errorCategory != null && !errorCategory.trim().isEmpty()) {
            safeCategory = errorCategory.trim();
        }
        String safeCode = null;
        if (errorCode != null && !errorCode.trim().isEmpty()) {
            safeCode = errorCode.trim();
        }

        List<String> bucketParts = new ArrayList<>();
        if (safeCategory != null) {
            bucketParts.add(safeCategory);
        }
        if (safeCode != null) {
            bucketParts.add(safeCode);
        }

        StringBuilder sb = new StringBuilder(safePrefix);
        if (!bucketParts.isEmpty()) {
            sb.append(" [");
            for (int i = 0; i < bucketParts.size(); i++) {
                if (i > 0) {
                    sb.append('/');
                }
                sb.append(bucketParts.get(i));
            }
            sb.append(']');
        }
        sb.append(": ").append(errorMessage != null ? errorMessage.trim() : "");
        return sb.toString();
    }

    /**
     * Appends the rejection comment to existing order comments.
     *
     * <p>If existing comments are present, the comment is separated by a pipe ({@code |}).
     * If no existing comments, the comment is returned as-is.
     *
     * @param existingComments existing comments string, may be null or empty
     * @param rejectionMarker formatted rejection comment (from {@link #buildComment})
     * @return updated comments string with rejection comment appended
     */
    public static String appendToComments(String existingComments, String rejectionMarker) {
        if (rejectionMarker == null || rejectionMarker.isEmpty()) {
            return existingComments;
        }

        if (existingComments == null || existingComments.trim().isEmpty()) {
            return rejectionMarker;
        }

        return existingComments + " | " + rejectionMarker;
    }
}
