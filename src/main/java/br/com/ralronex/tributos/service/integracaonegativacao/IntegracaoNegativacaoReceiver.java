/*
 * Routes negativation registration and deletion to the integration bean that serves the company of
 * the Negativacao's convênio, times and logs each call, and returns a summary DTO. The
 * company-to-integration map is built once, in the constructor, from every
 * AbstractIntegracaoNegativacao bean.
 */
package br.com.ralronex.tributos.service.integracaonegativacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class IntegracaoNegativacaoReceiver {

	private Map<EmpresaNegativacao, AbstractIntegracaoNegativacao> services;

	/**
	 * Collectors.toMap throws IllegalStateException on a duplicate key, so two beans reporting the
	 * same company make construction fail.
	 */
	public IntegracaoNegativacaoReceiver(List<AbstractIntegracaoNegativacao> services) {
		this.services = services.stream().collect(Collectors.toMap(
				IntegracaoNegativacao::getEmpresaNegativacao, Function.identity()));
	}

	public NegativacaoResumoDTO receiveRequest(Negativacao negativacao, TipoIntegracaoNegativacao tipoIntegracaoNegativacao) {
		// Any type whose isInclusao is false is handled as a deletion.
		return tipoIntegracaoNegativacao.isInclusao() ? registrar(negativacao) : excluirRegistro(negativacao);
	}

	/**
	 * If the integration throws, the exception propagates and the finishing log line is not
	 * written.
	 */
	public NegativacaoResumoDTO registrar(Negativacao negativacao) {
		EmpresaNegativacao empresaNegativacao = getEmpresaNegativacao(negativacao);

		Stopwatch stopwatch = Stopwatch.createStarted();
		log.info("Iniciando o Registro da negativação com a empresa {} para a negativação {}.", empresaNegativacao.getDescricao(), negativacao.getId());

		AbstractIntegracaoNegativacao integracaoNegativacao = getIntegracaoService(empresaNegativacao);
		Negativacao negativacaoProcessed = integracaoNegativacao.registrarNegativacao(negativacao);

		stopwatch.stop();
		log.info("Registro da negativação {} com a empresa {} finalizada com duração de {} m {} s {} ms", negativacao.getId(),
				empresaNegativacao.getDescricao(), stopwatch.elapsed(TimeUnit.MINUTES),
				stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS));

		return NegativacaoResumoDTO.from(negativacaoProcessed);
	}

	public NegativacaoResumoDTO excluirRegistro(Negativacao negativacao) {
		EmpresaNegativacao empresaNegativacao = getEmpresaNegativacao(negativacao);

		Stopwatch stopwatch = Stopwatch.createStarted();
		log.info("Iniciando a exclusão do registro da negativação com a empresa {} para a negativação {}.", empresaNegativacao.getDescricao(), negativacao.getId());

		AbstractIntegracaoNegativacao integracaoNegativacao = getIntegracaoService(empresaNegativacao);

		Negativacao negativacaoProcessed = integracaoNegativacao.excluirRegistroNegativacao(negativacao);

		stopwatch.stop();
		log.info("Exclusão do Registro da negativação {} com a empresa {} finalizada com duração de {} m {} s {} ms", negativacao.getId(),
				empresaNegativacao.getDescricao(), stopwatch.elapsed(TimeUnit.MINUTES),
				stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS));

		return NegativacaoResumoDTO.from(negativacaoProcessed);
	}

	private AbstractIntegracaoNegativacao getIntegracaoService(EmpresaNegativacao empresaNegativacao) {
		// An unmapped company fails with a validation error naming it, rather than letting a null
		// service reach the call site.
		if (!services.containsKey(empresaNegativacao)) {
			throw new EloValidationException(String.format("Empresa de Negativação desconhecida '%s'.", empresaNegativacao));
		}

		return services.get(empresaNegativacao);
	}

	private EmpresaNegativacao getEmpresaNegativacao(Negativacao negativacao) {
		// Requires the negativation to have a convênio; the company read from it selects the
		// integration.
		return negativacao.getConvenioNegativacao().getEmpresa();
	}

}
