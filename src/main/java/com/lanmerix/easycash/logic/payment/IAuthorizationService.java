/*
 * Callback-based contract by which an authorizer turns provider credentials and an
 * AuthorizationRequest into an AuthorizationCallback result.
 */
package com.lanmerix.easycash.logic.payment;

import android.content.Context;

import com.lanmerix.easycash.fiscal.ProviderCredentials;

public interface IAuthorizationService {

  void getAuthorizationSignature(
      Context context,
      ProviderCredentials credentials,
      AuthorizationRequest request,
      AuthorizationCallback callback);
}
