/*
 * Upload categories; SingleUploaderBuilder maps each constant to its own uploader class.
 */
package com.lordanor.wkb.hbtestlib.upload;

public enum FileType {
    JPG, AUDIO, VIDEO, FILE
}
