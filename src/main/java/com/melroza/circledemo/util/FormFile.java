/*
 * Describes one file part of a multipart upload: file name, local file, form field name and
 * content type. A null content type keeps the octet-stream default, and all fields are fixed at
 * construction.
 */
package com.melroza.circledemo.util;

import java.io.File;

/**
 * 上传的文件
 */
public class FormFile {
	private String filname;
	private File file;
	private String parameterName;
	private String contentType = "application/octet-stream";

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
