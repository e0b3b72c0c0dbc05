package br.com.ralronex.audit.annotation;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Liga a auditoria dos serviços externos: registra o {@link ServicoExternoAuditoriaWrapper}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(ServicoExternoAuditoriaWrapper.class)
public @interface EnableAuditoriaServicoExterno {
}
