package br.com.ralronex.tributos.aop;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

/**
 * Logs the exceptions that leave the application's REST resources, services and repositories
 * (with the stack trace under the "dev" profile, only the cause otherwise) and, when the target
 * class's logger is at DEBUG, each call's arguments and result. The logger is the target class's
 * own, so levels can be set per class.
 */
@Aspect
public class LoggingAspect {

    private static final String PERFIL_DESENVOLVIMENTO = "dev";

    private final Environment env;

    public LoggingAspect(Environment env) {
        this.env = env;
    }

    /** Beans of the application's resource, service and repository layers. */
    @Pointcut("within(@org.springframework.stereotype.Repository *)"
            + " || within(@org.springframework.stereotype.Service *)"
            + " || within(@org.springframework.web.bind.annotation.RestController *)")
    public void springBeanPointcut() {
        // pointcut only
    }

    /** Classes of the application's own packages. */
    @Pointcut("within(br.com.ralronex.tributos.repository..*)"
            + " || within(br.com.ralronex.tributos.service..*)"
            + " || within(br.com.ralronex.tributos.resource..*)")
    public void applicationPackagePointcut() {
        // pointcut only
    }

    @AfterThrowing(pointcut = "applicationPackagePointcut() && springBeanPointcut()", throwing = "e")
    public void logAfterThrowing(JoinPoint joinPoint, Throwable e) {
        Logger log = logger(joinPoint);
        if (env.acceptsProfiles(Profiles.of(PERFIL_DESENVOLVIMENTO))) {
            log.error("Exceção em {}() com causa = '{}' e mensagem = '{}'", joinPoint.getSignature().getName(),
                    e.getCause() != null ? e.getCause() : "NULL", e.getMessage(), e);
        } else {
            log.error("Exceção em {}() com causa = {}", joinPoint.getSignature().getName(),
                    e.getCause() != null ? e.getCause() : "NULL");
        }
    }

    @Around("applicationPackagePointcut() && springBeanPointcut()")
    public Object logAround(ProceedingJoinPoint joinPoint) throws Throwable {
        Logger log = logger(joinPoint);
        if (!log.isDebugEnabled()) {
            return joinPoint.proceed();
        }
        log.debug("Entrada: {}() com argumento[s] = {}", joinPoint.getSignature().getName(),
                Arrays.toString(joinPoint.getArgs()));
        try {
            Object result = joinPoint.proceed();
            log.debug("Saída: {}() com resultado = {}", joinPoint.getSignature().getName(), result);
            return result;
        } catch (IllegalArgumentException e) {
            log.error("Argumento ilegal: {} em {}()", Arrays.toString(joinPoint.getArgs()),
                    joinPoint.getSignature().getName());
            throw e;
        }
    }

    private Logger logger(JoinPoint joinPoint) {
        return LoggerFactory.getLogger(joinPoint.getSignature().getDeclaringTypeName());
    }
}
