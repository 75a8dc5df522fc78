/*
 * Empty final class in the activities package, with no fields or methods.
 */
package com.lanmerix.easycash.activities;

public final class SalesListActivity$$ExternalSyntheticBackport2 {}
