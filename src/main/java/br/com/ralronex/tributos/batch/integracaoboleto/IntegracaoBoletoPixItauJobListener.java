/*
 * Adds no behaviour; both callbacks are inherited empty from JobExecutionListenerSupport.
 */
package br.com.ralronex.tributos.batch.integracaoboleto;

import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class IntegracaoBoletoPixItauJobListener extends JobExecutionListenerSupport {
}
