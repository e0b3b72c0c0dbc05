/*
 * Decides whether the job runs the minimum-value filter. It parses the geracaoLoteCdaDto job
 * parameter as JSON and reads its minimum certificate value. A nonzero minimum yields the custom
 * status filterValorMinimoCertidao, which the job flow must map to the filter step. Otherwise it
 * returns COMPLETED.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class SimulacaoLoteCdaBatchDecider implements JobExecutionDecider {
	private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";
	private static final String FILTER_VALOR_MINIMO_CERTIDAO = "filterValorMinimoCertidao";

	@Autowired
	private ObjectMapper objectMapper;

	private GeracaoLoteCdaDTO getParamGeracaoLoteCdaDTO(final JobParameters jobParameters) {
		try {
			return objectMapper.readValue(jobParameters.getString(GERACAO_LOTE_CDA_DTO), GeracaoLoteCdaDTO.class);
		} catch (JsonProcessingException e) {
			// A parse failure is rethrown as a RestException with HTTP 500, so the decision fails
			// rather than falling back to COMPLETED.
			throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Erro ao converter parâmetros da simulação do lote de cda.", e);
		}
	}

	private boolean hasValorMinimoCertidao(final JobParameters jobParameters) {
		final BigDecimal valorMinimoCertidao = getParamGeracaoLoteCdaDTO(jobParameters).getValorMinimoCertidao();
		// BigDecimal.equals also compares scale, so only a zero with scale 0 skips the filter;
		// 0.00 or a null minimum returns true and routes to it.
		return !BigDecimal.ZERO.equals(valorMinimoCertidao);
	}

	@Override
	public FlowExecutionStatus decide(final JobExecution jobExecution, final StepExecution stepExecution) {
		if (hasValorMinimoCertidao(jobExecution.getJobParameters())) {
			return new FlowExecutionStatus(FILTER_VALOR_MINIMO_CERTIDAO);
		}

		return FlowExecutionStatus.COMPLETED;
	}
}
