/*
 * Declares an empty class with no fields or methods.
 */
package com.lordanor.wkb.utils;

public class GlideImageLoader {}
