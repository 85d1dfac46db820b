/*
 * Pairs a form field name with the file sent under it; GsonRequest writes one multipart part for
 * each FormFile, using the file's own name as the filename.
 */
package com.solraren.tibetandroid.frame.volley.task;

import java.io.File;

/**
 * A file sent as one part of a multipart request.
 */
public class FormFile {

	/**
	 * Form field name of the part, e.g. "avatar".
	 */
	private String fileParamName;

	private File uploadFile;

	public String getFileParamName() {
		return fileParamName;
	}

	public void setFileParamName(String fileParamName) {
		this.fileParamName = fileParamName;
	}

	public File getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}
}
