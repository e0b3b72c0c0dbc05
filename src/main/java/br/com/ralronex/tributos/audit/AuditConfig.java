/*
 * Spring configuration whose only job is to switch on the auditing support that @EnableAudit
 * brings.
 */
package br.com.ralronex.tributos.audit;

import br.com.ralronex.core.annotation.EnableAudit;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableAudit
public class AuditConfig {
}
