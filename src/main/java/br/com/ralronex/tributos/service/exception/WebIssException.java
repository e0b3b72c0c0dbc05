/*
 * Unchecked exception that carries an ExceptionWebIssEnum category next to the message, so
 * handlers can branch on getErrorType instead of parsing text.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;

public class WebIssException extends RuntimeException {

	private final ExceptionWebIssEnum exceptionWebIssEnum;

	public WebIssException(ExceptionWebIssEnum exceptionWebIssEnum) {
		// With no explicit message the enum constant's name becomes the message, so a null
		// category throws NullPointerException here, while the other constructors accept null.
		super(exceptionWebIssEnum.name());
		this.exceptionWebIssEnum = exceptionWebIssEnum;
	}

	public WebIssException(ExceptionWebIssEnum exceptionWebIssEnum, String message) {
		super(message);
		this.exceptionWebIssEnum = exceptionWebIssEnum;
	}

	public WebIssException(ExceptionWebIssEnum exceptionWebIssEnum, String message, Throwable cause) {
		super(message, cause);
		this.exceptionWebIssEnum = exceptionWebIssEnum;
	}

	public ExceptionWebIssEnum getErrorType() {
		return exceptionWebIssEnum;
	}
}
