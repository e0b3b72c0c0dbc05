package br.com.ralronex.tributos.diagnostico.sql;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Aspect que instrumenta {@link MedirSql}: abre uma janela de medição no
 * {@link SqlRecordingStatementInspector}, executa o método e loga o relatório ao final.
 *
 * <p>{@code HIGHEST_PRECEDENCE} faz o advice ser o mais externo, para a janela abranger os demais
 * advices aplicados ao método.
 */
@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE)
public class MedirSqlAspect {

    private static final Logger LOG = LoggerFactory.getLogger(MedirSqlAspect.class);

    private final SqlRecordingStatementInspector inspector;

    public MedirSqlAspect(SqlRecordingStatementInspector inspector) {
        this.inspector = inspector;
    }

    @Around("@annotation(br.com.ralronex.tributos.diagnostico.sql.MedirSql)")
    public Object medir(ProceedingJoinPoint joinPoint) throws Throwable {
        // Returns null when this thread already has a window open. The nested call then only
        // proceeds, and the outer window records its SQL.
        SqlRecordingSession sessao = inspector.abrir(titulo(joinPoint), tenantAtual());
        // The close runs in finally so the MDC key is removed even if the method throws. Otherwise
        // a pooled thread would keep the key and its next abrir would return null.
        try {
            return joinPoint.proceed();
        } finally {
            if (sessao != null) { // null = aninhada no mesmo fio
                inspector.fechar(sessao);
                LOG.info("\n{}", sessao.relatorio());
            }
        }
    }

    /**
     * The label is the annotation value if it is non-empty, otherwise something like
     * "Servico.geraAcerto".
     */
    private String titulo(ProceedingJoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        MedirSql anotacao = signature.getMethod().getAnnotation(MedirSql.class);
        if (anotacao != null && !anotacao.value().isEmpty()) {
            return anotacao.value();
        }
        return signature.getDeclaringType().getSimpleName() + "." + signature.getName();
    }

    /**
     * Any runtime failure reading the tenant is swallowed so that measuring never breaks the
     * measured call. The report then leaves out the tenant.
     */
    private String tenantAtual() {
        try {
            return TenantContextHolder.getTenantId().orElse(null);
        } catch (RuntimeException ignorada) {

            return null;
        }
    }

}
