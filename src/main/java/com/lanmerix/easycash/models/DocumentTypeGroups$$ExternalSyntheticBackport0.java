/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanmerix.easycash.models;

public final class DocumentTypeGroups$$ExternalSyntheticBackport0 {}
