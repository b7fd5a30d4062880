/*
 * Empty marker interface; it declares no methods and so imposes no contract.
 */
package com.lordanor.wkb.hbtestlib.upload.bean;

public interface IUploadedFile {
}
