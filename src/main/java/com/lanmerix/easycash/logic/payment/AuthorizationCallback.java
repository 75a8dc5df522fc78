/*
 * Receives the result of an authorization attempt: a signature object on success, or an error
 * message string on failure.
 */
package com.lanmerix.easycash.logic.payment;

import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;

/**
 * Callback interface for authorization signature results.
 * Used by all payment authorization services.
 */
public interface AuthorizationCallback {

  void onSuccess(AuthorizationSignature signature);

  void onFailure(String error);
}
