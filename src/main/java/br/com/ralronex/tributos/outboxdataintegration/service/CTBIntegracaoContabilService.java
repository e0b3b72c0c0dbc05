/*
 * Routes status returns from the accounting integration to the service that owns each record:
 * accounting batches, patrimonial integrations and credit restitutions. The class-level
 * @Transactional runs each public method in a Spring transaction, so the delegated update joins
 * it. processarSituacaoRestituicao reads the situacao of a restitution return and turns it into
 * one DevolucaoCreditoService call, with the status and message depending on the situacao.
 */
package br.com.ralronex.tributos.outboxdataintegration.service;

import br.com.ralronex.contabilidade.client.dto.ContaCredorRestituicaoDTO;
import br.com.ralronex.contabilidade.client.dto.RestituicaoSituacaoDTO;
import br.com.ralronex.tributos.domain.devolucaocredito.StatusIntegracaoDevolucaoCredito;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
import br.com.ralronex.tributos.service.devolucaocredito.DevolucaoCreditoService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoPatrimonialService;
import br.com.ralronex.tributos.service.integracaocontabil.LoteIntegracaoContabilService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Transactional
@Service
public class CTBIntegracaoContabilService {

	private final LoteIntegracaoContabilService loteIntegracaoContabilService;

	private final IntegracaoPatrimonialService integracaoPatrimonialService;

	private final DevolucaoCreditoService devolucaoCreditoService;

	public CTBIntegracaoContabilService(LoteIntegracaoContabilService loteIntegracaoContabilService, IntegracaoPatrimonialService integracaoPatrimonialService, DevolucaoCreditoService devolucaoCreditoService) {
		this.loteIntegracaoContabilService = loteIntegracaoContabilService;
		this.integracaoPatrimonialService = integracaoPatrimonialService;
		this.devolucaoCreditoService = devolucaoCreditoService;
	}

	/**
	 * The overload is chosen at compile time from the payload type: an IntegracaoContabilPayload
	 * goes to the batch service, and an IntegracaoPatrimonialPayload goes to the patrimonial
	 * service.
	 */
	public void updateStatus(IntegracaoContabilPayload payload) {
		this.loteIntegracaoContabilService.updateStatus(payload);
	}

	public void updateStatus(IntegracaoPatrimonialPayload payload) {
		this.integracaoPatrimonialService.updateStatus(payload);
	}

	/**
	 * Errors called "financeiro" are recorded through the accounting batch service, not through a
	 * separate financial service.
	 */
	public void updateStatusErroFinanceiro(Long id, String mensagemErro) {
		loteIntegracaoContabilService.updateStatusErro(id, mensagemErro);
	}

	public void updateStatusErroPatrimonial(Long id, String mensagemErro) {
		integracaoPatrimonialService.updateStatusErro(id, mensagemErro);
	}

	/**
	 * Unlike the other two error methods, the caller picks the resulting status, and the message
	 * and status go to the same updateStatus used by processarSituacaoRestituicao.
	 */
	public void updateStatusErroRestituicao(Long id, String mensagemErro, StatusIntegracaoDevolucaoCredito status) {
		devolucaoCreditoService.updateStatus(id, mensagemErro, status);
	}

	/**
	 * Aplica na restituicao a situacao devolvida pela contabilidade.
	 *
	 * @param payload retorno da situacao da restituicao
	 */
	public void processarSituacaoRestituicao(RestituicaoSituacaoDTO payload) {
		// Returning early keeps a null situacao out of the switch, where switching on a null enum
		// would throw NullPointerException.
		if (Objects.isNull(payload.situacao())) {
			log.info("Retorno da restituição {} sem situação. Ignorado.", payload.id());
			return;
		}
		switch (payload.situacao()) {
			case DEVOLVIDA -> {
				// contaCredor may be absent; each bank field is then passed as null, so
				// confirmation still happens with only the id and payment date.
				ContaCredorRestituicaoDTO conta = payload.contaCredor();
				devolucaoCreditoService.confirmarRetornoDevolucao(
					payload.id(),
					payload.dataPagamento(),
					Objects.nonNull(conta) ? conta.banco() : null,
					Objects.nonNull(conta) ? conta.agencia() : null,
					Objects.nonNull(conta) ? conta.conta() : null,
					Objects.nonNull(conta) ? conta.operacao() : null);
			}
			// ERRO stores a fixed message with ERRO_RETORNO, while REMESSA_GERADA passes a null
			// message with its own status.
			case ERRO -> devolucaoCreditoService.updateStatus(payload.id(), "Retorno com erro informado pela contabilidade", StatusIntegracaoDevolucaoCredito.ERRO_RETORNO);
			case REMESSA_GERADA -> devolucaoCreditoService.updateStatus(payload.id(), null, StatusIntegracaoDevolucaoCredito.REMESSA_GERADA);
			case CANCELADA -> devolucaoCreditoService.cancelarPorContabilidade(payload.id());
			// Any other situacao only logs, and no restitution state is changed.
			default -> log.info("Situação {} da restituição {} sem ação no Tributário.", payload.situacao(), payload.id());
		}
	}
}
