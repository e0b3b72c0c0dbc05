/*
 * Turns exceptions thrown by controllers in the two listed packages into error responses, mostly
 * with an ErrorMessage body. Each handler picks an HTTP status and delegates to
 * createErrorMessage, which logs the exception, builds the ErrorMessage, copies any violations
 * from an EloValidationException and adds marker headers. Binding failures also get per-field
 * violations from extractViolations, which pairs captions from the meta-model with messages
 * localized through MessageSource. FileNotFoundException instead gets a small HTML body.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.validation.EloViolation;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.HtmlUtils;

/**
 * Only controllers under these base packages are covered by these handlers.
 */
@ControllerAdvice(basePackages = { "br.com.ralronex", "br.com.test.ralronex" })
public class GlobalControllerExceptionHandler {

	private static final Logger LOG = LoggerFactory.getLogger(GlobalControllerExceptionHandler.class);

	// Set to "true" on every response built by createErrorMessage; fileNotFound does not set it.
	public static final String HEADER_EXCEPTION_HANDLED = "X-Elo-Exception";

	public static final String HEADER_EXCEPTION_DELPHI = "X-Elo-Delphi-Exception";

	public static final String HEADER_EXCEPTION_APP_NAME = "X-Elo-AppName-Exception";

	private final MessageSource messageSource;

	private final String applicationName;

	// The application name comes from spring.application.name, falling back to juggernaut when the
	// property is unset, and is echoed in HEADER_EXCEPTION_APP_NAME.
	@Autowired
	public GlobalControllerExceptionHandler(final MessageSource messageSource,
			@Value("${spring.application.name:juggernaut}") final String applicationName) {
		this.messageSource = messageSource;
		this.applicationName = applicationName;
	}

	@ExceptionHandler(MethodArgumentNotValidException.class)
	ResponseEntity<ErrorMessage> handleMethodArgumentNotValidException(final HttpServletRequest request,
			final MethodArgumentNotValidException ex) {
		final ResponseEntity<ErrorMessage> response = createErrorMessage(ex, HttpStatus.BAD_REQUEST,
				request.getRequestURI());
		// The body is never null because createErrorMessage always supplies one; the field
		// violations are attached after it returns.
		response.getBody().setViolations(extractViolations(ex.getBindingResult()));

		return response;
	}

	@ExceptionHandler(BindException.class)
	ResponseEntity<ErrorMessage> handleBindException(final HttpServletRequest request, final BindException ex) {
		final ResponseEntity<ErrorMessage> response = createErrorMessage(ex, HttpStatus.BAD_REQUEST,
				request.getRequestURI());
		response.getBody().setViolations(extractViolations(ex.getBindingResult()));

		return response;
	}

	@ExceptionHandler(EloValidationException.class)
	ResponseEntity<ErrorMessage> handleCustomValidation(final HttpServletRequest request,
			final EloValidationException ex) {
		return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
	}

	@ExceptionHandler(IllegalArgumentException.class)
	ResponseEntity<ErrorMessage> handleIllegalArgumentException(final HttpServletRequest request,
			final IllegalArgumentException ex) {
		return createErrorMessage(ex, HttpStatus.BAD_REQUEST, request.getRequestURI());
	}

	@ExceptionHandler(AuthenticationException.class)
	ResponseEntity<ErrorMessage> handleAuthenticationException(final HttpServletRequest request,
			final AuthenticationException ex) {
		return createErrorMessage(ex, HttpStatus.UNAUTHORIZED, request.getRequestURI());
	}

	private ResponseEntity<ErrorMessage> createErrorMessage(final Exception ex, final HttpStatus status,
			final String requestURI) {
		// A fresh empty HttpHeaders means only the two marker headers are sent.
		return createErrorMessage(ex, status, requestURI, new HttpHeaders());
	}

	private ResponseEntity<ErrorMessage> createErrorMessage(final Exception ex, final HttpStatus status,
			final String requestURI, HttpHeaders headers) {
		// Every exception routed through here is logged at error level, including 400, 401 and 403
		// cases.
		LOG.error("Exception Handler", ex);
		ErrorMessage errorMessage = new ErrorMessage(ex, status, requestURI);

		// Violations come from the exception itself here, whereas binding failures have theirs set
		// afterwards by their handlers.
		if (ex instanceof EloValidationException) {
			EloValidationException eloValidationException = (EloValidationException) ex;
			errorMessage.setViolations(eloValidationException.getViolations());
		}

		// The caller's extra headers are added after the two marker headers.
		return ResponseEntity.status(status).header(HEADER_EXCEPTION_HANDLED, "true")
				.header(HEADER_EXCEPTION_APP_NAME, applicationName).headers(headers).body(errorMessage);
	}

	// Handles every RestException: both the status and the extra headers come from the exception,
	// so a RestException carrying 409 yields a 409 response.
	@ExceptionHandler(RestException.class)
	ResponseEntity<ErrorMessage> handleExceptionNotFound(final RestException ex, final HttpServletRequest request) {
		return createErrorMessage(ex, ex.getStatus(), request.getRequestURI(), ex.getHeaders());
	}

	@ExceptionHandler(AccessDeniedException.class)
	ResponseEntity<ErrorMessage> handleAccessDeniedException(final AccessDeniedException ex,
			final HttpServletRequest request) {
		return createErrorMessage(ex, HttpStatus.FORBIDDEN, request.getRequestURI());
	}

	// With no type in the annotation, Spring takes the type from the Exception parameter, so this
	// catches anything not matched by a more specific handler above.
	@ExceptionHandler
	ResponseEntity<ErrorMessage> handleException(Exception ex, HttpServletRequest request) {

		// The translated exception feeds the body and log, while the status is still read from the
		// class of the untranslated one.
		final Exception translated = ExceptionTranslation.translateIfNecessary(ex);

		HttpStatus statusCode = HttpStatus.INTERNAL_SERVER_ERROR;

		// the status is taken from a @ResponseStatus annotation on the original exception, if present
		final ResponseStatus responseStatus = AnnotationUtils.findAnnotation(ex.getClass(), ResponseStatus.class);
		// For example, an exception class without @ResponseStatus stays at 500.
		if (responseStatus != null) {
			statusCode = responseStatus.code();
		}

		return createErrorMessage(translated, statusCode, request.getRequestURI());
	}

	@ExceptionHandler(FileNotFoundException.class)
	@ResponseBody
	public ResponseEntity<String> fileNotFound(FileNotFoundException e) {

		StringBuilder content = new StringBuilder();
		// The message is HTML-escaped so characters such as < appear as text rather than markup.
		content.append("<h1>").append(HtmlUtils.htmlEscape(e.getMessage())).append("</h1>");

		HttpHeaders responseHeaders = new HttpHeaders();
		responseHeaders.setContentType(MediaType.TEXT_HTML);
		// Returns 404 as text/html, skipping ErrorMessage, the marker headers and logging.
		return new ResponseEntity<>(content.toString(), responseHeaders, HttpStatus.NOT_FOUND);
	}

	private List<EloViolation> extractViolations(final BindingResult bindingResult) {

		final List<EloViolation> result = Lists.newArrayList();

		// Only field errors become violations; object-level (global) errors in the binding result
		// are not included.
		for (final FieldError fieldError : bindingResult.getFieldErrors()) {
			Class<?> clazz = bindingResult.getTarget().getClass();
			// The raw field name is the fallback caption when no meta-model caption is found.
			String caption = fieldError.getField();
			try {
				caption = MetaModelLoader.newMetaModel(clazz).getCaption(fieldError.getField());
			} catch (final IllegalArgumentException e) {
				LOG.debug("Error get caption for class " + clazz.getName(), e);
			}
			result.add(new EloViolation(resolveLocalizedErrorMessage(fieldError), caption, fieldError.getField(),
					clazz));
		}

		return result;
	}

	private String resolveLocalizedErrorMessage(final FieldError fieldError) {
		final Locale currentLocale = LocaleContextHolder.getLocale();
		// The FieldError is resolved as a MessageSourceResolvable in the current request's locale,
		// so its error codes are looked up and its default message is the fallback.
		return messageSource.getMessage(fieldError, currentLocale);
	}
}
