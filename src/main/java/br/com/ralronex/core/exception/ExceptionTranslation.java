/*
 * Maps persistence, validation and serialization exceptions onto EloDatabaseException or
 * EloValidationException with fixed Portuguese messages, and returns any other exception
 * unchanged. translateIfNecessary checks the cases in a fixed order. It first looks for Hibernate
 * constraint causes and JPA retrieval failures, then for bean validation violations on the
 * exception or its root cause. After that come SQL or Spring data access errors, then HTTP message
 * writing failures. Constraint cases are classified by searching the full stack trace text for
 * English message fragments or ORA- codes.
 */
package br.com.ralronex.core.exception;

import br.com.ralronex.core.validation.EloViolation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.orm.jpa.JpaObjectRetrievalFailureException;

public final class ExceptionTranslation {

  public static final String FK_VIOLATION_ON_DELETE = "Este registro não pode ser excluído. Existem outros registros que dependem dele.";
  public static final String FK_VIOLATION = "Violação de Integridade Referencial. Registro não foi encontrado.";
  public static final String PK_VIOLATION = "Chave Primária ou única já existente. Registro não pode ser duplicado.";
  public static final String REQUIRED_FIELD = "Campo nulo não permitido.";
  public static final String DATA_ACCESS_ERROR = "Erro desconhecido ao acessar dados.";
  public static final String CONVERTER_ERROR = "Erro ao converter entidade.";

  private ExceptionTranslation() {}

  /**
   * Order matters: an exception that is a DataAccessException and whose cause is a Hibernate
   * constraint violation would match both checks, so testing constraints first keeps the specific
   * message.
   */
  public static Exception translateIfNecessary(Exception ex) {
    if (isConstraintViolationException(ex)) {
      return convertToEloDatabaseException(ex);
    }

    if (isValidationException(ex)) {
      return convertToEloValidationException(extractConstraintViolation(ex));
    }

    if(isDataAccessException(ex)) {
      return fromDataAccessException(ex);
    }

    if(isConverterException(ex)) {
      return fromConverterException(ex);
    }

    return ex;
  }

  private static Exception fromConverterException(Exception ex) {
    return new EloDatabaseException(CONVERTER_ERROR, ex);
  }

  private static boolean isConverterException(Exception ex) {
    if(Objects.isNull(ex)) {
      return false;
    }

    return ex instanceof HttpMessageNotWritableException;
  }

  private static Exception fromDataAccessException(Exception ex) {
    return new EloDatabaseException(DATA_ACCESS_ERROR, ex);
  }

  /**
   * Public and typed on Throwable, unlike the other checks; a null argument yields false.
   */
  public static boolean isDataAccessException(Throwable ex) {

    if (Objects.isNull(ex)) {
      return false;
    }

    return ex instanceof SQLException
            || ex instanceof DataAccessException;
  }

  private static Exception convertToEloDatabaseException(Exception ex) {
    // The whole trace, including every nested cause, is searched, so a marker in any wrapped SQL
    // message counts.
    String message = ExceptionUtils.getFullStackTrace(ex);

    // Delete is tested first. For example, a trace containing both "delete from " and "ORA-00001"
    // yields FK_VIOLATION_ON_DELETE, not PK_VIOLATION.
    if (isDeleteOperation(message)) {
      return new EloDatabaseException(FK_VIOLATION_ON_DELETE, ex);
    } else if (isPrimaryKeyViolation(message)) {
      return new EloDatabaseException(PK_VIOLATION, ex);
    } else if (isNotNullViolation(message)) {
      return new EloDatabaseException(REQUIRED_FIELD, ex);
    } else {
      // Anything without a recognised marker, including JPA retrieval failures, is reported as a
      // referential integrity violation.
      return new EloDatabaseException(FK_VIOLATION, ex);
    }
  }

  private static Exception convertToEloValidationException(ConstraintViolationException constraintViolationException) {
    List<EloViolation> eloViolations = new ArrayList<>();

    for (ConstraintViolation<?> violation : constraintViolationException.getConstraintViolations()) {
      // The property path string fills both the second and the third EloViolation argument.
      eloViolations.add(new EloViolation(violation.getMessage(), violation.getPropertyPath().toString(), violation.getPropertyPath().toString(), violation.getRootBeanClass()));
    }

    return new EloValidationException("Validação", eloViolations);
  }

  private static boolean isValidationException(Exception ex) {
    return extractConstraintViolation(ex) != null;
  }

  /**
   * Returns null when neither ex nor its deepest root cause is a bean validation
   * ConstraintViolationException; intermediate causes are not examined.
   */
  private static ConstraintViolationException extractConstraintViolation(Exception ex) {
    // retorna a própria exceção quando já é uma ConstraintViolationException
    if (ConstraintViolationException.class.isAssignableFrom(ex.getClass())) {
      return (ConstraintViolationException) ex;
    }
    // tenta realizar o unwrap da exceção
    Throwable rootCause = ExceptionUtils.getRootCause(ex);
    if (rootCause != null) {
      if (ConstraintViolationException.class.isAssignableFrom(rootCause.getClass())) {
        return (ConstraintViolationException) rootCause;
      }
    }
    return null;
  }

  private static boolean isNotNullViolation(String message) {
    // Matching is case-insensitive and anywhere in the text, so "null not allowed" in lower case
    // also matches.
    return StringUtils.containsIgnoreCase(message, "NULL not allowed") || StringUtils.containsIgnoreCase(message, "ORA-01400");
  }

  private static boolean isPrimaryKeyViolation(String message) {
    return StringUtils.containsIgnoreCase(message, "Unique index or primary key") || StringUtils.containsIgnoreCase(message, "ORA-00001");
  }

  private static boolean isDeleteOperation(String message) {
    return StringUtils.containsIgnoreCase(message, "delete from ") || StringUtils.containsIgnoreCase(message, "ORA-02292");
  }

  private static boolean isConstraintViolationException(Exception e) {
    // Only the direct cause is inspected for the Hibernate ConstraintViolationException; one
    // nested deeper is not detected by this check.
    boolean isJpaException = JpaObjectRetrievalFailureException.class.isAssignableFrom(e.getClass());

    boolean isSpringException = e.getCause() != null && org.hibernate.exception.ConstraintViolationException.class.isAssignableFrom(e.getCause().getClass());

    return isJpaException || isSpringException;
  }

}
