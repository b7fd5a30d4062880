/*
 * Declares an empty entity class that has no fields or methods.
 */
package com.lordanor.wkb.entity;

public class PdfBean {
}
