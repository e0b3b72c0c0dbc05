package br.com.ralronex.tributos.diagnostico.sql;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca um método para ter todo o SQL emitido durante a chamada medido e relatado no log, ao final
 * da chamada. Útil para investigar N+1.
 *
 * <pre>{@code
 * @MedirSql
 * public void geraAcerto(Set<Long> calculos) { ... }
 * }</pre>
 *
 * Uma chamada {@code @MedirSql} aninhada numa mesma thread não grava (a sessão mais externa é quem
 * vale).
 *
 * <p>A janela de medição é identificada por uma chave no {@link org.slf4j.MDC}: só entram na quebra
 * os statements emitidos por threads que enxergam essa chave. Statements sem chave ocorridos durante
 * a janela são apenas contados e aparecem no relatório como "fora desta janela".
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MedirSql {

    /** Rótulo que identifica a execução no log; vazio usa {@code Classe.metodo}. */
    String value() default "";

}
