/*
 * Immutable record of one fiscal document's identity and amounts, which authorizers read to build
 * their signature calls. Amounts travel as integer cents so they add exactly, and each authorizer
 * divides by 100.0 when its API wants euros. Three routing fields stay mutable and are set after
 * construction. gatewayType starts as "MELLON", fiscalsignNspCode starts at 0, which asks the
 * authorizer to derive the code, and externalSystemId starts null.
 */
package com.lanmerix.easycash.logic.payment;

/**
 * Encapsulates all data needed for an authorization request.
 * Passed to each authorizer's getAuthorizationSignature method.
 *
 * <p>All monetary amounts are in cents (1 EUR = 100 cents).
 * Different authorizers convert to double as required by their APIs.
 */
public class AuthorizationRequest {

  /** Company VAT number */
  public final String companyVatNumber;

  /** Company branch ID */
  public final String companyBranchId;

  /** POS terminal identifier */
  public final String posTerminalId;

  /** Document type code */
  public final String docCode;

  /** Document series */
  public final String docSeries;

  /** Document sequence number */
  public final String docNumber;

  /** Timestamp of the transaction */
  public final String timestamp;

  /** Net amount in CENTS (before VAT) — authorizers convert to EUR as needed */
  public final int netAmountCents;

  /** VAT amount in CENTS — authorizers convert to EUR as needed */
  public final int vatAmountCents;

  /** Total amount in CENTS (with VAT) — authorizers convert to EUR as needed */
  public final int totalAmountCents;

  /**
   * Gateway type identifier (e.g., "nexi", "epay", "mellon", "viva")
   */
  public String gatewayType = "MELLON";

  /**
   * FiscalSign nspCode for GetPayment.
   * 0 = auto-resolve from gatewayType.
   */
  public int fiscalsignNspCode = 0;

  /**
   * External system ID for payment tracking.
   */
  public String externalSystemId;

  /**
   * The amount parameters come in the order total, net, VAT, which differs from the field
   * declaration order of net, VAT, total. Swapping two ints still compiles, so check callers'
   * argument order. Nothing checks that net + VAT equals total, so 1000 + 240 with a total of 1300
   * is stored as given.
   */
  public AuthorizationRequest(String companyVatNumber, String companyBranchId,
      String posTerminalId, String docCode, String docSeries,
      String docNumber, String timestamp,
      int totalAmountCents, int netAmountCents, int vatAmountCents) {
    this.companyVatNumber = companyVatNumber;
    this.companyBranchId = companyBranchId;
    this.posTerminalId = posTerminalId;
    this.docCode = docCode;
    this.docSeries = docSeries;
    this.docNumber = docNumber;
    this.timestamp = timestamp;
    this.totalAmountCents = totalAmountCents;
    this.netAmountCents = netAmountCents;
    this.vatAmountCents = vatAmountCents;
  }
}
