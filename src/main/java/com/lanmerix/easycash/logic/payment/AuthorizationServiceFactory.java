/*
 * Maps a fiscaliser provider name, matched case-insensitively, to a fresh authorizer instance and
 * to a numeric provider id. The two methods use the same name table, so they must be edited
 * together. Every name for which getService returns null also gets id 0.
 */
package com.lanmerix.easycash.logic.payment;

import com.lanmerix.easycash.logic.payment.authorizers.FiscalSignAuthorizationService;
import com.lanmerix.easycash.logic.payment.authorizers.ParochosAuthorizationService;
import com.lanmerix.easycash.logic.payment.authorizers.SimplyAuthorizationService;

/**
 * Factory that creates IAuthorizationService instances based on provider name.
 *
 * <p>
 * Maps fiscaliser provider names to authorizer implementations.
 */
public class AuthorizationServiceFactory {

  /**
   * Returns the authorizer instance for the given provider name.
   * Returns null if the provider has no authorizer or the name is null.
   */
  public static IAuthorizationService getService(String providerName) {
    if (providerName == null)
      return null;

    // "SIMPLYPOS" is an alias, rewritten into the local parameter only, so that both spellings
    // reach the SIMPLY branch below.
    if ("SIMPLYPOS".equalsIgnoreCase(providerName)) {
      providerName = "SIMPLY";
    }

    if ("SIMPLY".equalsIgnoreCase(providerName)) {
      return new SimplyAuthorizationService();
    }
    if ("FISCALSIGN".equalsIgnoreCase(providerName)) {
      return new FiscalSignAuthorizationService();
    }
    if ("PAROCHOS".equalsIgnoreCase(providerName)) {
      return new ParochosAuthorizationService();
    }
    // VIVA falls out with null exactly like an unknown name, so a null result cannot tell the two
    // cases apart.
    if ("VIVA".equalsIgnoreCase(providerName)) {
      // No Viva authorizer yet
      return null;
    }

    return null;
  }

  /**
   * Returns the provider ID for a given provider name.
   * Used to track which authorizer produced a signature.
   */
  public static int getProviderId(String providerName) {
    if (providerName == null)
      return 0;

    if ("SIMPLYPOS".equalsIgnoreCase(providerName)) {
      providerName = "SIMPLY";
    }

    // Ids are SIMPLY 11, FISCALSIGN 25 and PAROCHOS 19. A null name, VIVA, or any other name
    // yields 0, matching the names that have no authorizer.
    if ("SIMPLY".equalsIgnoreCase(providerName))
      return 11;
    if ("FISCALSIGN".equalsIgnoreCase(providerName))
      return 25;
    if ("PAROCHOS".equalsIgnoreCase(providerName))
      return 19;
    if ("VIVA".equalsIgnoreCase(providerName))
      return 0;

    return 0;
  }
}
