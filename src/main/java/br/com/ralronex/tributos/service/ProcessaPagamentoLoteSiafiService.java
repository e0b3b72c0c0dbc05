/*
 * Validates and settles one payment line from a SIAFI batch. verificarLoteSequencia checks the
 * line in a fixed order: the registration found by nosso número, the SIAFI debt code from entity
 * parameters, and that debt's default revenue tributo. The first failed check, or the success
 * case, is written onto the line as situação, message type and text. gerarDebitoEBoleto rebuilds
 * the same lookups, creates a one-installment manual debit for the principal paid, then issues a
 * boleto for it carrying the fine and interest actually paid. The second step expects lines the
 * first step has validated, since its lookups throw instead of recording messages.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessaPagamentoLoteSiafiService {

	private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
	private final TipoMensagemService tipoMensagemService;
	private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
	private final DividaService dividaService;
	private final GeraBoletoService geraBoletoService;
	/**
	 * Used only to flush pending writes between debit creation and boleto generation.
	 */
	private final EntityManager entityManager;
	private final GeraDebitoService geraDebitoService;
	private final ModeloBoletoService modeloBoletoService;

	public ProcessaPagamentoLoteSiafiService(BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
											 TipoMensagemService tipoMensagemService,
											 ParametroEntidadeExercicioService parametroEntidadeExercicioService,
											 DividaService dividaService,
											 GeraBoletoService geraBoletoService,
											 EntityManager entityManager, GeraDebitoService geraDebitoService,
											 ModeloBoletoService modeloBoletoService) {
		this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
		this.tipoMensagemService = tipoMensagemService;
		this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
		this.dividaService = dividaService;
		this.geraBoletoService = geraBoletoService;
		this.entityManager = entityManager;
		this.geraDebitoService = geraDebitoService;
		this.modeloBoletoService = modeloBoletoService;
	}

	/**
	 * Mutates and returns the same detail object rather than a copy, and the order of checks
	 * decides which message wins. A line with no registration reports
	 * CADASTRO_MOBILIARIO_NAO_ENCONTRADO even if the SIAFI parameter is also missing.
	 */
	public BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
		BaixaAutomaticaCadastroDTO cadastro = this.baixaAutomaticaDetalheService.findCadastroSiafi(baixaAutomaticaDetalhe.getNossoNumero());
		if (Objects.isNull(cadastro)) {
			TipoMensagem tipoMensagem = this.tipoMensagemService.findTipoMensagem(
					TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO);
			baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
			baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
			baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO.getDescricao());
			return baixaAutomaticaDetalhe;
		}
		// Reads the entity parameter afresh on every call; nothing is cached between lines of a
		// batch.
		Optional<Long> dividaSiafi = getCodigoDividaSiafi();
		if (!dividaSiafi.isPresent()) {
			TipoMensagem tipoMensagem = this.tipoMensagemService.findTipoMensagem(
					TipoMensagemEnum.DIVIDA_SIAFI_NAO_ENCONTRADA);
			baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
			baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
			baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.DIVIDA_SIAFI_NAO_ENCONTRADA.getDescricao());
			return baixaAutomaticaDetalhe;
		}

		// Unlike the other checks, a missing Divida is not recorded on the line: getDividaTributo
		// throws EloValidationException, which propagates to the caller.
		Optional<DividaTributo> dividaTributoPadrao = getDividaTributo(baixaAutomaticaDetalhe.getId().getEntidade(),
				baixaAutomaticaDetalhe.getAnoMovimento(), dividaSiafi.get());
		if (!dividaTributoPadrao.isPresent()) {
			TipoMensagem tipoMensagem = this.tipoMensagemService.findTipoMensagem(
					TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA);
			baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
			baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
			baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao());
			return baixaAutomaticaDetalhe;
		}

		TipoMensagem tipoMensagem = this.tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO);
		baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
		baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
		// The success message embeds the debt code from the parameter, for example "Dívida 7
		// validada com sucesso" when the parameter value is 7.
		baixaAutomaticaDetalhe.setMensagem(String.format("Dívida %d validada com sucesso", dividaSiafi.get()));
		return baixaAutomaticaDetalhe;
	}

	/**
	 * Empty when the DIVIDA_BAIXA_SIAFI parameter is absent. A value that Long.valueOf cannot
	 * parse throws NumberFormatException instead of yielding empty.
	 */
	private Optional<Long> getCodigoDividaSiafi() {
		return this.parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO,
						ParametroEntidadeExercicioEnum.DIVIDA_BAIXA_SIAFI)
				.map(ParametroEntidadeExercicio::getValor)
				.map(Long::valueOf);
	}

	/**
	 * Returns the first tributo of the debt flagged as receita padrão, in the order getTributos
	 * yields them. Empty only when the debt exists but has no such tributo.
	 */
	private Optional<DividaTributo> getDividaTributo(Long entidade, Long exercicio, Long codigoDivida) {
		Divida divida = this.dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, codigoDivida)
				.orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada no exercício %d para entidade %d", codigoDivida, exercicio, entidade)));
		return divida.getTributos().stream().filter(DividaTributo::getReceitaPadrao).findFirst();
	}

	/**
	 * Always creates installment 1 of a new debit and a single boleto for it, then records both on
	 * the detail line as a DEBITO_GERADO operation.
	 */
	public BaixaAutomaticaDetalhe gerarDebitoEBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
		DebitoIdDTO debitoGerado = geraDebito(baixaAutomaticaDetalhe);
		ModeloBoleto modeloBoleto = this.modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();
		// Pushes pending changes, including the debit just created, to the database before the
		// boleto is built from that debit's id.
		this.entityManager.flush();
		DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
		debitoParcelaDTO.setIdDebito(debitoGerado.getIdDebito());
		// Matches the single installment numbered 1 created in geraDebito.
		debitoParcelaDTO.setParcela(1L);
		GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
		geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
		geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
		geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));
		geraBoletoDTO.setModeloBoleto(modeloBoleto);
		geraBoletoDTO.setGeraBoletoSemRegistro(Boolean.TRUE);

		// Only the first boleto returned is used. An empty result raises IllegalStateException and
		// rolls back the whole transaction.
		Bloqueto boleto = this.geraBoletoService.geraBoletoSuperSimples(geraBoletoDTO).stream().findFirst().orElseThrow(
				() -> new IllegalStateException("Erro ao gerar boleto"));
		// Aplica ao boleto a multa e os juros efetivamente pagos
		boleto.getDebitos().forEach(boletoDebito -> {
			boletoDebito.setValorMulta(baixaAutomaticaDetalhe.getValorPagoMulta());
			boletoDebito.setValorJuros(baixaAutomaticaDetalhe.getValorPagoJuros());
		});
		// Runs after the fine and interest are set on every boleto debit so the boleto totals
		// include them.
		boleto.atualizaValoresBoleto();
		// Presumably makes the stored boleto total, which now includes the paid fine and interest,
		// the amount used from here on.
		boleto.setUtilizaValorBloqueto(Boolean.TRUE);

		baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.DEBITO_GERADO);
		baixaAutomaticaDetalhe.setIdDebitoOperacao(debitoGerado.getIdDebito());
		baixaAutomaticaDetalhe.setParcelaOperacao(1L);
		baixaAutomaticaDetalhe.setBoleto(boleto);
		// Taken from the boleto after recalculation, so it can differ from the principal stored in
		// the debit.
		baixaAutomaticaDetalhe.setValor(boleto.getValorBloqueto());
		return baixaAutomaticaDetalhe;
	}

	/**
	 * Repeats the lookups of verificarLoteSequencia but turns each miss into an
	 * EloValidationException, since a line reaching here is expected to be valid.
	 */
	private DebitoIdDTO geraDebito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
		BaixaAutomaticaCadastroDTO cadastro = this.baixaAutomaticaDetalheService.findCadastroSiafi(baixaAutomaticaDetalhe.getNossoNumero());
		Long dividaSiafi = getCodigoDividaSiafi().orElseThrow(() -> new EloValidationException("Não foi possível encontrar a dívida do SIAFI."));
		DividaTributo dividaTributo = getDividaTributo(baixaAutomaticaDetalhe.getId().getEntidade(), baixaAutomaticaDetalhe.getAnoMovimento(),
				dividaSiafi).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o tributo padrão da dívida %d/%d.", dividaSiafi, baixaAutomaticaDetalhe.getAnoMovimento())));
		// The debit holds only the principal. For example, valorPago 150.00 with multa 10.00 and
		// juros 5.00 gives a tributo and installment value of 135.00; the 15.00 is added back on
		// the boleto.
		BigDecimal valor = baixaAutomaticaDetalhe.getValorPago()
				.subtract(baixaAutomaticaDetalhe.getValorPagoMulta())
				.subtract(baixaAutomaticaDetalhe.getValorPagoJuros());
		DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
		tributo.setTributo(dividaTributo.getTributo().getTributo());
		tributo.setOrdem(dividaTributo.getOrdem());
		tributo.setValorTributo(valor);
		DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
		parcela.setParcela(1L);
		parcela.setMesReferencia(baixaAutomaticaDetalhe.getMesMovimento());
		parcela.setAnoReferencia(baixaAutomaticaDetalhe.getAnoMovimento());
		// The due date depends on an entity parameter; see getDataVencimento.
		parcela.setDataVencimento(getDataVencimento(baixaAutomaticaDetalhe));
		parcela.setValor(valor);
		DebitoManualObservacaoDTO observacao = new DebitoManualObservacaoDTO();
		BaixaAutomaticaDetalheId idBaixaAutomatica = baixaAutomaticaDetalhe.getId();
		observacao.setObservacao(String.format("Débito gerado pela baixa automática de lote %d/%d sequencia %d",
				idBaixaAutomatica.getLote(), idBaixaAutomatica.getExercicio(), idBaixaAutomatica.getSequenciaArquivo()));
		DebitoManualDTO debitoManualDTO = new DebitoManualDTO();
		// Falls back to the batch exercise when the movement year is null. The tributo lookup
		// above has already used anoMovimento directly.
		debitoManualDTO.setExercicio(Optional.ofNullable(baixaAutomaticaDetalhe.getAnoMovimento())
				.orElse(baixaAutomaticaDetalhe.getId().getExercicio()));
		debitoManualDTO.setDataLancamento(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
		debitoManualDTO.setDataInclusao(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
		debitoManualDTO.setDivida(dividaSiafi);
		// Registration type and general registration come from the same SIAFI lookup by nosso
		// número that verificarLoteSequencia used.
		debitoManualDTO.setTipoCadastro(TipoCadastro.fromValue(cadastro.getTipoCadastro()));
		debitoManualDTO.setCadastroGeral(cadastro.getCadastroGeral());
		debitoManualDTO.setPrograma(JobType.BAIXA_AUTOMATICA.getTipo());
		debitoManualDTO.getTributos().add(tributo);
		debitoManualDTO.getParcelas().add(parcela);
		debitoManualDTO.getObservacoes().add(observacao);
		// The returned id identifies the new debit that gerarDebitoEBoleto turns into a boleto.
		return this.geraDebitoService.geraDebitoManual(debitoManualDTO);
	}

	/**
	 * Uses the file's own due date only when the UTILIZA_VENCIMENTO_ARQUIVO_SIAFI parameter value
	 * is exactly "S". A missing parameter or any other value falls back to the computed date.
	 */
	private LocalDate getDataVencimento(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
		Boolean usaDataVencimentoDoArquivo = this.parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.UTILIZA_VENCIMENTO_ARQUIVO_SIAFI)
				.map(ParametroEntidadeExercicio::getValor)
				.map(valorParametro -> "S".equals(valorParametro))
				.orElse(Boolean.FALSE);
		if (usaDataVencimentoDoArquivo) {
			return baixaAutomaticaDetalhe.getDataVencimento();
		}
		// Day 20 of the movement month, moved one month ahead. For example, mesMovimento 3 gives
		// day 20 of month 4, and mesMovimento 12 gives 20 January of the following year, since
		// plusMonths rolls the year.
		return LocalDate.of(baixaAutomaticaDetalhe.getAnoMovimento().intValue(), baixaAutomaticaDetalhe.getMesMovimento().intValue(), 20).plusMonths(1L);
	}
}
