/*
 * Logs Hibernate Search indexing failures at error level with the throwable attached. The
 * constructor logs once at info level, which shows in the log that an instance was created.
 */
package br.com.ralronex.tributos.config.hibernatesearch;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.search.exception.ErrorContext;
import org.hibernate.search.exception.ErrorHandler;

@Slf4j
public class MassIndexerErrorHandler implements ErrorHandler {

    public MassIndexerErrorHandler() {
        log.info("MassIndexerErrorHandler registrado e ativo");
    }

    @Override
    public void handle(ErrorContext context) {
        // A null throwable is printed as "desconhecida". The last argument fills no placeholder,
        // so SLF4J prints it as the exception with its stack trace.
        log.error("Erro ao indexar entidade: operação='{}' - causa: {}",
            context.getOperationAtFault(),
            context.getThrowable() != null ? context.getThrowable().getMessage() : "desconhecida",
            context.getThrowable());
    }

    @Override
    public void handleException(String errorMsg, Throwable exception) {
        log.error("Exceção no MassIndexer: {} - causa: {}", errorMsg, exception.getMessage(), exception);
    }
}
