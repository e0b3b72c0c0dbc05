/*
 * Creates the records behind a negotiated debt payment: origin entries that tie a negotiation to
 * existing installments, a new debt for the amount still owed, and the bank slip (boleto) for the
 * agreement. The gerarNovoDebito path asks the rateio service for the remaining-debt DTO, loads
 * the original Debito, and maps both into a manual-debt request with a single open installment.
 * createBoleto resolves the taxpayer register, fills a boleto request from context values and the
 * payment parameters, and saves it. The class-level transaction covers every public method, so a
 * runtime exception from any delegate rolls back the whole call.
 */
package br.com.ralronex.tributos.service.negociacaodebito;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.GeraBoletoNegociacaoDTO;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.PagamentoNegociadoRateioService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
public class NegociacaoDebitoService {

	private final DebitoParcelaRepository		  debitoParcelaRepository;

	private final PagamentoNegociadoRateioService pagamentoNegociadoRateioService;

	private final DebitoService					  debitoService;

	private final GeraDebitoService				  geraDebitoService;

	private final GeraBoletoService				  geraBoletoService;

	private final CadastroGeralService			  cadastroGeralService;

	private final ContextService				  contextService;

	private final BoletoRepository				  boletoRepository;

	/**
	 * Builds one origin per debt in params, in the same order, each pointing at the given
	 * negotiation and at the installment whose id is built from that debt DTO; the list is
	 * returned without being saved here.
	 */
	public List<PagamentoNegociadoDebOrigem> createDebitosOrigem(ParametrosPagamentoNegociadoDTO params,
			PagamentoNegociado negociacao) {
		return params.getDebitos().stream()
				.map(origemDTO -> {
					PagamentoNegociadoDebOrigem origem = PagamentoNegociadoDebOrigem.from(origemDTO);
					origem.setPagamentoNegociado(negociacao);
					origem.setParcela(debitoParcelaRepository.findOne(DebitoParcelaId.from(origemDTO)));
					return origem;
				}).collect(Collectors.toList());
	}

	public DebitoPagamentoNegociadoDTO criaDebitoRestante(DebitoPagamentoNegociadoDTO debitoDTO) {
		return pagamentoNegociadoRateioService.criaDebitoRestante(debitoDTO);
	}

	/**
	 * Uses the remaining-debt DTO, not the incoming one, to pick which Debito to load, so the
	 * original debt is looked up by the id the rateio service returns.
	 */
	public DebitoIdDTO gerarNovoDebito(DebitoPagamentoNegociadoDTO debitoDTO, String programa) {
		DebitoPagamentoNegociadoDTO debitoRestante = this.criaDebitoRestante(debitoDTO);
		Debito debito = debitoService.findOne(debitoRestante.getIdDebito());
		return this.gerarNovoDebito(debitoRestante, debito, programa);
	}

	/**
	 * Turns the remaining amount into a manual-debt request: identity fields come from
	 * debitoRestante, while the subdivision and correction form are derived from the original
	 * debt.
	 */
	public DebitoIdDTO gerarNovoDebito(DebitoPagamentoNegociadoDTO debitoRestante, Debito debito, String programa) {

		DebitoManualDTO debitoManualDTO = new DebitoManualDTO();

		debitoManualDTO.setExercicio(debitoRestante.getExercicio());
		debitoManualDTO.setTipoCadastro(TipoCadastro.fromValue(debitoRestante.getTipoCadastro()));
		debitoManualDTO.setCadastroGeral(debitoRestante.getCadastroGeral());
		debitoManualDTO.setDivida(debitoRestante.getDivida());
		// The new debt takes the next subdivision value computed from the original debt, so it is
		// registered under the same divida with a different subdivida.
		debitoManualDTO.setSubDivida(debitoService.getNextValueSubdivida(NextSubdividaValueParams.of(debito)));
		debitoManualDTO.setDataLancamento(LocalDate.now());
		debitoManualDTO.setFormaCorrecao(debito.getFormaCorrecao().getId());
		debitoManualDTO.setPrograma(programa);
		// With no grouped tributos, one tributo line is built from the top-level tributo and
		// valorNovoDebito; otherwise one line is added per grouped entry. Renúncia and base de
		// cálculo are zero in both branches.
		if (debitoRestante.getTributosAgrupados().isEmpty()) {
			DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
			debitoManualTributoDTO.setTributo(debitoRestante.getTributo());
			debitoManualTributoDTO.setValorTributo(debitoRestante.getValorNovoDebito());
			debitoManualTributoDTO.setValorRenuncia(BigDecimal.ZERO);
			debitoManualTributoDTO.setValorBaseCalculo(BigDecimal.ZERO);
			debitoManualDTO.getTributos().add(debitoManualTributoDTO);
		} else {
			debitoRestante.getTributosAgrupados().forEach(tributos -> {
				DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
				debitoManualTributoDTO.setTributo(tributos.getTributo());
				debitoManualTributoDTO.setValorTributo(tributos.getValorNovoDebito());
				debitoManualTributoDTO.setValorRenuncia(BigDecimal.ZERO);
				debitoManualTributoDTO.setValorBaseCalculo(BigDecimal.ZERO);
				debitoManualDTO.getTributos().add(debitoManualTributoDTO);
			});

		}

		DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
		debitoManualParcelaDTO.setParcela(debitoRestante.getParcela());
		// The replacement installment always starts in the open (ABERTO) situation, whatever the
		// state of the installments it replaces.
		debitoManualParcelaDTO.setSituacao(TipoSituacaoParcela.ABERTO.getValue());
		debitoManualParcelaDTO.setSituacaoLegal(debitoRestante.getSituacaoLegal().longValue());
		debitoManualParcelaDTO.setDataVencimento(debitoRestante.getDataVencimento());
		// The parcela takes the total of the tributo lines (valorNovoDebito or the grouped sum).
		debitoManualParcelaDTO.setValor(debitoRestante.getTotalNovoDebito());
		debitoManualParcelaDTO.setValorBaseCalculo(BigDecimal.ZERO);
		// List.of yields an unmodifiable one-element list, so the request always carries exactly
		// one installment.
		debitoManualDTO.setParcelas(List.of(debitoManualParcelaDTO));

		return geraDebitoService.geraDebitoManual(debitoManualDTO);
	}

	/**
	 * Issues and persists the boleto for a negotiation described by params.
	 */
	public Bloqueto createBoleto(ParametrosPagamentoNegociadoDTO params) {

		Long cadastroGeral = params.getFiltro().getCadastroGeral();
		TipoCadastro tipoCadastro = TipoCadastro.fromValue(params.getFiltro().getTipoCadastro());

		// Fails with CadastroNaoEncontradoException before anything is built when no register
		// matches the type and number from the filter.
		CadastroGeral cadastro = cadastroGeralService.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral)
				.orElseThrow(() -> new CadastroNaoEncontradoException(tipoCadastro, cadastroGeral));

		GeraBoletoNegociacaoDTO dto = new GeraBoletoNegociacaoDTO();
		dto.setEntidade(contextService.getEntidadePrincipal());
		dto.setExercicio(contextService.getExercicioAtual());
		dto.setDataEmissao(contextService.getDataAtual());
		dto.setObservacao(params.getDadosPagamento().getObservacao());
		// When the payment data has no due date, the boleto falls due on the context's current
		// date, the same value used as its issue date.
		dto.setDataVencimento(
				Optional.ofNullable(params.getDadosPagamento().getDataVencimento())
						.orElse(contextService.getDataAtual()));
		dto.setDebitos(params.getDebitos());
		dto.setAcordoTotal(params.getDadosPagamento().getAcordoTotal());
		dto.setValorNegociado(params.getDadosPagamento().getValorNegociado());
		Bloqueto created = geraBoletoService.createBoletoForNegociacao(dto, params.getDadosPagamento().getMotivo(),
				cadastro);
		// saveAndFlush writes to the database immediately, so constraint errors surface inside
		// this method rather than at commit.
		return boletoRepository.saveAndFlush(created);
	}

}
