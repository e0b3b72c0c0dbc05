/*
 * Cancels an ITBI record either through the AISE integration or through a local OXY flow, choosing
 * the route on each call from the environment and a per-tenant feature toggle. On the AISE route,
 * the AISE service receives the id, user, note and a deduction reason taken from
 * getMotivoDesconto. On the OXY route, cancelarOxy loads the ITBI and its open installments, marks
 * the ITBI cancelled, cancels those installments and records a "Cancelado: " observation. The
 * whole cancellation runs inside the transaction opened by cancelar, so an unchecked exception
 * from any step rolls back the database changes made in it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;
import br.com.ralronex.tributos.service.exception.ImobiliarioItbiException;
import br.com.ralronex.tributos.service.ws.AiseItbiService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.ws.rest.dto.ImobiliarioItbiObsDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class CancelamentoItbiService {

	private final AiseItbiService aiseItbiService;
	private final ItbiService itbiService;
	private final DebitoParcelaService debitoParcelaService;
	private final CancelamentoDebitoService cancelamentoDebitoService;
	private final FeatureToggleClient featureToggleClient;
	private final ConfigurableEnvironment environment;


	/**
	 * Entry point for cancellation. On premise the AISE route is always used. Elsewhere the OXY
	 * route is used only when the CANCELAMENTO_ITBI_OXY toggle is enabled for the tenant.
	 */
	@Transactional
	public void cancelar(final Long idItbi, final String usuario, final String obsCancelamento) {
		
		final boolean onPremise = AmbienteUtils.isOnPremiseEnvironment(environment);
		// The toggle is queried only off premise, because the || short-circuits. For example, a
		// cloud tenant with the toggle enabled gets usaAise = false and goes to cancelarOxy.
		final boolean usaAise = onPremise || !featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS,
				FeatureToggleEnum.CANCELAMENTO_ITBI_OXY.name());

		log.info("Cancelamento do ITBI {} será processado via {}{}", idItbi, usaAise ? "AISE" : "OXY",
				onPremise ? " (ambiente onpremise)" : "");

		if (usaAise) {
			// The deduction reason is resolved before the AISE call, so a missing ITBI parameter,
			// first installment or configured reason fails the request before anything is sent to
			// AISE.
			aiseItbiService.cancelar(idItbi, usuario, obsCancelamento, getMotivoDesconto(idItbi).getId());
		} else {
			cancelarOxy(idItbi, obsCancelamento);
		}
	}

	/**
	 * Cancela o ITBI pelo fluxo do OXY: marca o ITBI como cancelado, cancela as parcelas em aberto do débito e
	 * registra a observação do cancelamento.
	 *
	 * @param idItbi         o id do ITBI
	 * @param obsCancelamento observação do cancelamento
	 */
	private void cancelarOxy(final Long idItbi, final String obsCancelamento) {
		final ImobiliarioItbi itbi = itbiService.findImobiliarioItbiById(idItbi);
		final List<DebitoParcela> parcelasAbertas = debitoParcelaService.findByDebitoAndAberto(itbi.getEntidade(),
				itbi.getExercicio(), itbi.getTipoCadastro().getValue(), itbi.getCadastroGeral(),
				itbi.getGuiaRecolhimento(), itbi.getSubDivida());

		// A generated debt with no open installment left is treated as already settled and
		// rejected. When no debt was generated (false or null), the flow continues and only the
		// status and the observation are changed.
		if (Boolean.TRUE.equals(itbi.getDebitoGerado()) && parcelasAbertas.isEmpty()) {
			throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST, "ITBI com débito já baixado.");
		}

		// The ITBI status is changed before the installments are handled, so an exception while
		// cancelling them rolls the status back with the rest of the transaction.
		itbiService.atualizaSituacaoItbiParaCancelado(itbi);
		if (!parcelasAbertas.isEmpty()) {
			cancelarDebito(parcelasAbertas, obsCancelamento, idItbi);
		}
		adicionarObservacaoCancelamento(idItbi, obsCancelamento);
		log.info("ITBI {} cancelado com sucesso via OXY ({} parcela(s) em aberto tratada(s))", idItbi,
				parcelasAbertas.size());
	}

	private void cancelarDebito(final List<DebitoParcela> parcelasAbertas, final String obsCancelamento, final Long idItbi) {
		// Only the first installment's debt is inspected, and that value decides the route for the
		// whole list. The caller only passes a non-empty list, so get(0) is safe here.
		final boolean constituido = Boolean.TRUE
				.equals(parcelasAbertas.get(0).getDebito().getConstituido());

		// se não constituído, cancela as parcelas em aberto diretamente
		if (constituido) {
			// A constituted debt goes through the debt-cancellation service with the deduction
			// reason. That service call fails if getMotivoDesconto finds no reason for the
			// installment's legal situation.
			cancelamentoDebitoService.cancelamentoDebitoPorParcela(getMotivoDesconto(idItbi), obsCancelamento, parcelasAbertas);
		} else {
			// For a debt that is not constituted, each open installment is cancelled one by one
			// and no deduction reason is looked up. The note is then copied onto each installment
			// only when it is not blank.
			parcelasAbertas.forEach(debitoParcelaService::cancelarParcelaAberta);

			//adicionando descricao para todas as parcelas
			if (StringUtils.isNotBlank(obsCancelamento)) {
				parcelasAbertas.forEach(parcela ->  debitoParcelaService.addDescricaoDebitoParcelaPagamento(parcela, obsCancelamento));
			}
		}
	}

	/**
	 * Busca o motivo de desconto utilizado no cancelamento considerando a situação legal da parcela.
	 *
	 * @param idItbi ID do ITBI sendo cancelado
	 * @return motivo de desconto apropriado
	 */
	private MotivoDeducao getMotivoDesconto(final Long idItbi) {
		// Reloads the ITBI by id, so this method can be called on its own from both the AISE route
		// and the OXY route.
		ImobiliarioItbi itbi = itbiService.findImobiliarioItbiById(idItbi);
		if (itbi.getParametroItbi() == null) {
			throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST, String.format("Não há parâmetro configurado para o ITBI com sequência %d", idItbi));
		}

		// Installment number 1 of the debt is the reference for the legal situation. If that
		// installment does not exist, no reason can be chosen and the request fails.
		DebitoParcela debitoParcela = debitoParcelaService.findByDebitoParcela(itbi.getEntidade(), itbi.getExercicio(),
						itbi.getTipoCadastro().getValue(), itbi.getCadastroGeral(), itbi.getGuiaRecolhimento(),
						itbi.getSubDivida(), 1L)
				.orElseThrow(() -> new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
						"Não foi possível definir o motivo de desconto pois nenhuma parcela do débito foi encontrada"));

		SituacaoLegal situacaoLegal = debitoParcela.getSituacaoLegal();
		// Boolean.TRUE.equals treats a null flag as false. A debt in active debt or in court uses
		// the active-debt default reason; every other debt uses the current-year default reason.
		MotivoDeducao motivoDeducao = Boolean.TRUE.equals(situacaoLegal.isDividaAtivaOrJuizo())
				? itbi.getParametroItbi().getMotivoDeducaoPadraoDividaAtiva()
				: itbi.getParametroItbi().getMotivoDeducaoPadraoExercicio();

		if (motivoDeducao == null) {
			throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST, String.format(
					"Não há motivo de dedução padrão configurado para o parâmetro de ITBI %s na situação legal '%s'",
					itbi.getParametroItbi().getId(), situacaoLegal.getDescricao())
			);
		}

		return motivoDeducao;
	}

	private void adicionarObservacaoCancelamento(final Long idItbi, final String obsCancelamento) {
		final ImobiliarioItbiObsDTO obsDTO = new ImobiliarioItbiObsDTO();
		// defaultString turns a null note into an empty string, so the observation reads
		// "Cancelado: " rather than "Cancelado: null".
		obsDTO.setObservacao("Cancelado: " + StringUtils.defaultString(obsCancelamento));
		itbiService.novaObservacao(idItbi, obsDTO);
	}

}
