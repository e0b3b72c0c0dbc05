/*
 * Builds tax debts for a construction project from a request and, on the generating paths, issues
 * the bank slips for them. Each entry point first refreshes the request's project through
 * ProjetoService. It then works out tax amounts from one of three sources: the work type's base,
 * cost and rate, the calculation formulas, or a value typed by the user. The amounts are split
 * into installments through GeraDebitoService. Simulations stop after that split and persist
 * nothing, while the generate methods create each debt, attach it to the in-memory project as a
 * ProjetoDebito and save the project once before any slip is requested. The slip paths then group
 * every debt's installments by installment number and ask GeraBoletoService for grouped slips, one
 * request per installment number, with due dates a month apart.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.service.CalculoProjetoService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoDebito;
import br.com.ralronex.tributos.domain.projeto.ProjetoItem;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.domain.projeto.TipoObra;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoProjetoManualDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.dto.TributoDTO;
import br.com.ralronex.tributos.dto.projeto.CalculoProjetoAggregateKey;
import br.com.ralronex.tributos.dto.projeto.CalculoProjetoDTO;
import br.com.ralronex.tributos.dto.projeto.TipoGeracaoDebitoProjeto;
import br.com.ralronex.tributos.params.CalculoProjetoParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class GeracaoDebitoProjetoService {

	/**
	 * Collaborators are filled by the Lombok constructor that takes every instance field; the
	 * static constant below is not part of it.
	 */
	private CalculoProjetoService calculoProjetoService;
	private GeraDebitoService geraDebitoService;
	private GeraBoletoService geraBoletoService;
	private ProjetoService projetoService;
	private ContextService contextService;
	private DebitoService debitoService;

	/**
	 * Divisor that turns stored percentages into fractions at scale 4, e.g. 25 becomes 0.2500.
	 */
	private static final BigDecimal CEM_PORCENTO = BigDecimal.valueOf(100L);

	/**
	 * Treats a missing amount the same as a zero or negative one, so user-typed values and
	 * computed values fail with the same validation message.
	 */
	public void validateTributoMenorOuIgualAZero(BigDecimal valorTributo) {
		if (valorTributo == null || valorTributo.compareTo(BigDecimal.ZERO) <= 0) {
			throw new EloValidationException("O valor do tributo deve ser maior que zero!");
		}
	}

	/**
	 * Preview only: the amount comes from the project's work type and area, and the down payment
	 * percentage from the project type, so the installments match what generateDebitoPorTipoDeObra
	 * would create, but nothing is saved.
	 */
	public List<DebitoManualParcelaDTO> simulateDebitoPorTipoDeObra(final DebitoProjetoManualDTO request) {
		updateDadosProjeto(request);
		final Projeto projeto = request.getProjetoEntity();
		validateProjeto(projeto);
		final BigDecimal valorTributo = calculateValorTributoPorTipoObra(projeto.getTipoObra(), projeto.getArea());
		final List<DebitoManualTributoDTO> tributoDTOS = buildDebitoManualTributoDTO(request.getTributo().getTributo(), valorTributo);
		final BigDecimal percentualEntrada = projeto.getTipoProjeto().getPercentualDeEntrada();

		return gerarParcelas(request, tributoDTOS, percentualEntrada);
	}

	public List<DebitoManualParcelaDTO> simulateDebitoPorFormula(final DebitoProjetoManualDTO request) {
		updateDadosProjeto(request);
		final Projeto projeto = request.getProjetoEntity();

		// Simulates a single formula: the first of getFormulas if that list has entries, otherwise
		// the first project-level formula; if both lists are empty, get(0) throws
		// IndexOutOfBoundsException.
		final CalculoProjetoDTO formula = !request.getFormulas().isEmpty()
				? request.getFormulas().get(0)
				: request.getFormulasProjeto().get(0);
		List<DebitoManualTributoDTO> tributos = null;

		// Chooses the same calculation scope as the generating pass would use. GERAL means project
		// level, with item and utilization ids sent as 0. A utilization flagged for
		// per-utilization calculation sends that utilization's id. Anything else sends the
		// formula's project item.
		if (TipoCalculoConfig.GERAL.equals(formula.getTipoCalculoConfig())) {
			tributos = geraTributosPorProjetoFormula(projeto, formula.getDivida().getDivida(), Collections.singletonList(formula.getTributo().getTributo()));
		} else if (Objects.nonNull(formula.getUtilizacao()) && Boolean.TRUE.equals(formula.getUtilizacao().getCalculoPorUtilizacao())) {
			tributos = geraTributosPorUtilizacaoFormula(projeto, formula.getDivida().getDivida(), Collections.singletonList(formula.getTributo().getTributo()), formula.getUtilizacao());
		} else {
			tributos = geraTributosPorFormula(projeto, formula);
		}

		return gerarParcelas(request, tributos, BigDecimal.ZERO);
	}

	/**
	 * Manual path: the user's value is validated, becomes the only tax line, and produces exactly
	 * one debt with no down payment. That debt is linked to the project and saved before slips are
	 * issued, so slip generation can find the stored debt.
	 */
	public List<BloquetoDTO> generateDebitoManual(final DebitoProjetoManualDTO request) {
		updateDadosProjeto(request);
		final Projeto projeto = request.getProjetoEntity();
		final Long codigoDivida = request.getDivida();
		final String tributo = request.getTributo().getTributo();
		final String descricaoTributo = request.getTributo().getDescricao();

		final BigDecimal valorTributo = request.getValor();
		validateTributoMenorOuIgualAZero(valorTributo);
		final List<DebitoManualTributoDTO> tributos = buildDebitoManualTributoDTO(tributo, valorTributo);
		final List<DebitoManualParcelaDTO> parcelas = gerarParcelas(request, tributos, BigDecimal.ZERO);
		final DebitoIdDTO debitoIdDTO = generateDebito(request, parcelas, tributos, codigoDivida, BigDecimal.ZERO, List.of(descricaoTributo), null);
		addDebitoInProjeto(projeto, null, null, debitoIdDTO);
		saveProjeto(projeto);

		// Slips are grouped by the requested installment count, not by the size of the list
		// gerarParcelas returned; with 3 requested, keys 1, 2 and 3 each hold this one debt's
		// installment.
		final Map<Long, List<DebitoParcelaDTO>> parcelasAgrupadas = createDebitoParcelaAggregatedByNumeroParcela(List.of(debitoIdDTO), request.getNumeroParcelas());
		// A project without a responsible person sends a null payer id to the slip service.
		final Long responsavelObra = Optional.ofNullable(projeto.getResponsavel())
				.map(Pessoa::getId)
				.orElse(null);

		final List<BloquetoDTO> bloquetos = generateAggregatedBoleto(parcelasAgrupadas, request.getDataVencimento(), responsavelObra);
		return geraBoletoService.resolveUrlImpressaoBoleto(bloquetos, false);
	}

	/**
	 * Unlike the manual and formula paths, this one returns the debt id and issues no slips; the
	 * project-type down payment percentage drives both the installment split and the stored debt.
	 */
	public DebitoIdDTO generateDebitoPorTipoDeObra(final DebitoProjetoManualDTO request) {
		updateDadosProjeto(request);
		final Projeto projeto = request.getProjetoEntity();
		validateProjeto(projeto);

		final Long codigoDivida = request.getDivida();
		final String tributo = request.getTributo().getTributo();
		final String descricaoTributo = request.getTributo().getDescricao();
		final BigDecimal percentualEntrada = projeto.getTipoProjeto().getPercentualDeEntrada();

		final BigDecimal valorTributo = calculateValorTributoPorTipoObra(projeto.getTipoObra(), projeto.getArea());
		final List<DebitoManualTributoDTO> tributos = buildDebitoManualTributoDTO(tributo, valorTributo);
		final List<DebitoManualParcelaDTO> parcelas = gerarParcelas(request, tributos, percentualEntrada);

		final DebitoIdDTO debitoIdDTO = generateDebito(request, parcelas, tributos, codigoDivida, percentualEntrada, List.of(descricaoTributo), null);
		addDebitoInProjeto(projeto, null, null, debitoIdDTO);
		saveProjeto(projeto);

		return debitoIdDTO;
	}

	/**
	 * Runs three grouping passes and then saves once and issues slips for all debts together. The
	 * passes cover the project-level formulas, the formulas calculated per utilization, and the
	 * remaining formulas calculated per project item. Each distinct key in a pass becomes one
	 * debt.
	 */
	@Transactional
	public List<BloquetoDTO> generateDebitoFormulaCalculo(final DebitoProjetoManualDTO request) {
		final List<DebitoIdDTO> debitosGerados = new ArrayList<>();

		updateDadosProjeto(request);
		final Projeto projeto = request.getProjetoEntity();
		final List<CalculoProjetoDTO> formulasProjeto = request.getFormulasProjeto();

		// Formulas with equal keys collapse into one debt whose tax lines are all their tributos;
		// e.g. two project-level formulas with equal keys yield one debt with two lines, not two
		// debts.
		final Map<CalculoProjetoAggregateKey, List<TributoDTO>> tributosPorProjetoEDivida = aggregateTributosByProjetoAndDivida(formulasProjeto);

		tributosPorProjetoEDivida.forEach((key, values) -> {
			final List<String> tributos = values.stream().map(TributoDTO::getTributo).collect(Collectors.toList());
			final List<String> descricoesTributos = values.stream().map(TributoDTO::getDescricaoTributo).collect(Collectors.toList());

			final Long divida = key.getDivida();
			final List<DebitoManualTributoDTO> receitas = geraTributosPorProjetoFormula(projeto, divida, tributos);
			final List<DebitoManualParcelaDTO> parcelas = gerarParcelas(request, receitas, BigDecimal.ZERO);
			final DebitoIdDTO debitoIdDTO = generateDebito(request, parcelas, receitas, divida, BigDecimal.ZERO, descricoesTributos, null);

			addDebitoInProjeto(projeto, null, null, debitoIdDTO);

			debitosGerados.add(debitoIdDTO);
		});

		// This filter and the one below are exact complements, so every formula in getFormulas
		// lands in exactly one of the utilization or item passes.
		final List<CalculoProjetoDTO> formulasComUtilizacao = request.getFormulas()
				.stream()
				.filter(f -> Objects.nonNull(f.getUtilizacao()) && Boolean.TRUE.equals(f.getUtilizacao().getCalculoPorUtilizacao()))
				.toList();

		final Map<CalculoProjetoAggregateKey, List<TributoDTO>> tributosPorProjetoUtilizacaoEDivida = aggregateTributosByProjetoUtilizacaoAndDivida(formulasComUtilizacao);

		tributosPorProjetoUtilizacaoEDivida.forEach((key, values) -> {
			final List<String> tributos = values.stream().map(TributoDTO::getTributo).collect(Collectors.toList());
			final List<String> descricoesTributos = values.stream().map(TributoDTO::getDescricaoTributo).collect(Collectors.toList());
			final Utilizacao utilizacao = key.getUtilizacao();
			final Long divida = key.getDivida();

			final List<DebitoManualTributoDTO> receitas = geraTributosPorUtilizacaoFormula(projeto, divida, tributos, utilizacao);
			final List<DebitoManualParcelaDTO> parcelas = gerarParcelas(request, receitas, BigDecimal.ZERO);
			// Passing the utilization makes the observation show the summed area of that
			// utilization's items, and the link below records which utilization the debt belongs
			// to.
			final DebitoIdDTO debitoIdDTO = generateDebito(request, parcelas, receitas, divida, BigDecimal.ZERO, descricoesTributos, null, utilizacao);

			addDebitoInProjeto(projeto, null, utilizacao, debitoIdDTO);
			debitosGerados.add(debitoIdDTO);
		});

		final List<CalculoProjetoDTO> formulasSemUtilizacao = request.getFormulas()
				.stream()
				.filter(f -> Objects.isNull(f.getUtilizacao()) || !Boolean.TRUE.equals(f.getUtilizacao().getCalculoPorUtilizacao()))
				.toList();

		final Map<CalculoProjetoAggregateKey, List<TributoDTO>> tributosPorProjetoItemEDivida = aggregateTributosByProjetoItemAndDivida(formulasSemUtilizacao);

		tributosPorProjetoItemEDivida.forEach((key, values) -> {
			final List<String> tributos = values.stream().map(TributoDTO::getTributo).collect(Collectors.toList());
			final List<String> descricoesTributos = values.stream().map(TributoDTO::getDescricaoTributo).collect(Collectors.toList());
			final Long projetoItem = key.getProjetoItem();
			final Long divida = key.getDivida();

			// The item id taken from the key drives both the calculation scope and the area
			// observation, and is stored on the project link.
			final List<DebitoManualTributoDTO> receitas = geraTributosPorFormula(projeto, divida, tributos, projetoItem);
			final List<DebitoManualParcelaDTO> parcelas = gerarParcelas(request, receitas, BigDecimal.ZERO);
			final DebitoIdDTO debitoIdDTO = generateDebito(request, parcelas, receitas, divida, BigDecimal.ZERO, descricoesTributos, projetoItem);

			addDebitoInProjeto(projeto, projetoItem, null, debitoIdDTO);

			debitosGerados.add(debitoIdDTO);
		});

		// The ProjetoDebito entries added by all three passes are persisted here together; until
		// then they exist only in the project's collection.
		saveProjeto(projeto);

		// With two debts and 3 installments, the map holds keys 1 to 3, each listing both debts'
		// installment of that number, so each slip covers every debt at once.
		final Map<Long, List<DebitoParcelaDTO>> parcelasAgrupadas = createDebitoParcelaAggregatedByNumeroParcela(debitosGerados, request.getNumeroParcelas());
		final Long responsavelObra = Optional.ofNullable(projeto.getResponsavel())
				.map(Pessoa::getId)
				.orElse(null);

		final List<BloquetoDTO> bloquetos = generateAggregatedBoleto(parcelasAgrupadas, request.getDataVencimento(), responsavelObra);
		return geraBoletoService.resolveUrlImpressaoBoleto(bloquetos, false);
	}

	/**
	 * Equality of CalculoProjetoAggregateKey decides which formulas share a debt; the resulting
	 * map promises no iteration order, so debts of different keys may be created in any order.
	 */
	private Map<CalculoProjetoAggregateKey, List<TributoDTO>> aggregateTributosByProjetoItemAndDivida(final List<CalculoProjetoDTO> formulas) {
		return formulas
				.stream()
				.collect(Collectors.groupingBy(CalculoProjetoDTO::buildKeyItem,
						Collectors.mapping(CalculoProjetoDTO::getTributo, Collectors.toList())));
	}

	private Map<CalculoProjetoAggregateKey, List<TributoDTO>> aggregateTributosByProjetoUtilizacaoAndDivida(final List<CalculoProjetoDTO> formulas) {
		return formulas
				.stream()
				.collect(Collectors.groupingBy(CalculoProjetoDTO::buildKeyUtilizacao,
						Collectors.mapping(CalculoProjetoDTO::getTributo, Collectors.toList())));
	}

	private Map<CalculoProjetoAggregateKey, List<TributoDTO>> aggregateTributosByProjetoAndDivida(final List<CalculoProjetoDTO> formulas) {
		return formulas
				.stream()
				.collect(Collectors.groupingBy(CalculoProjetoDTO::buildKeyProjeto,
						Collectors.mapping(CalculoProjetoDTO::getTributo, Collectors.toList())));
	}

	/**
	 * Unwraps one formula into the list-based overload with a single tributo.
	 */
	private List<DebitoManualTributoDTO> geraTributosPorFormula(final Projeto projeto, final CalculoProjetoDTO formula) {
		final Long divida = formula.getDivida().getDivida();
		final String tributo = formula.getTributo().getTributo();
		final Long projetoItem = formula.getProjetoItem();
		return geraTributosPorFormula(projeto, divida, List.of(tributo), projetoItem);
	}

	/**
	 * The exercise comes from the current context, not from the request. These three calculation
	 * helpers differ only in the item and utilization ids passed to CalculoProjetoParams, with 0
	 * standing for "not scoped".
	 */
	private List<DebitoManualTributoDTO> geraTributosPorFormula(final Projeto projeto, final Long divida, final List<String> tributo, final Long projetoItem) {
		final Long exercicioAtual = contextService.getExercicioAtual();
		final ProjetoPK projetoPK = projeto.getId();

		final CalculoProjetoParams params = CalculoProjetoParams.from(projetoPK, projetoItem, 0L);
		return calculoProjetoService.geraTributosParaDebito(exercicioAtual, divida, tributo, params);
	}

	/**
	 * Project-level scope: both item and utilization ids are 0.
	 */
	private List<DebitoManualTributoDTO> geraTributosPorProjetoFormula(final Projeto projeto, final Long divida, final List<String> tributo) {
		final Long exercicioAtual = contextService.getExercicioAtual();
		final ProjetoPK projetoPK = projeto.getId();

		final CalculoProjetoParams params = CalculoProjetoParams.from(projetoPK, 0L, 0L);
		return calculoProjetoService.geraTributosParaDebito(exercicioAtual, divida, tributo, params);
	}

	/**
	 * The utilization must be non-null because its id is read directly.
	 */
	private List<DebitoManualTributoDTO> geraTributosPorUtilizacaoFormula(final Projeto projeto, final Long divida, final List<String> tributo, final Utilizacao utilizacao) {
		final Long exercicioAtual = contextService.getExercicioAtual();
		final ProjetoPK projetoPK = projeto.getId();

		final CalculoProjetoParams params = CalculoProjetoParams.from(projetoPK, 0L, utilizacao.getId());
		return calculoProjetoService.geraTributosParaDebito(exercicioAtual, divida, tributo, params);
	}

	/**
	 * geraBoleto returns a list for each installment group, so the lists are flattened before
	 * conversion to DTOs.
	 */
	private List<BloquetoDTO> generateAggregatedBoleto(final Map<Long, List<DebitoParcelaDTO>> parcelasAgrupadas, final LocalDate dataVencimento,
	                                                   final Long responsavelObra) {
		return parcelasAgrupadas
				.entrySet()
				.stream()
				.map(entry -> createBloqueto(entry, dataVencimento, responsavelObra))
				.flatMap(Collection::stream)
				.map(Bloqueto::toBloquetoDTO)
				.collect(Collectors.toList());
	}

	// Agrupa as parcelas de todos os débitos pelo número da parcela, para emitir um boleto por parcela
	private Map<Long, List<DebitoParcelaDTO>> createDebitoParcelaAggregatedByNumeroParcela(final List<DebitoIdDTO> debitos, final Long quantidadeParcelas) {
		// A null installment count fails on unboxing in the loop test, and zero or a negative
		// count yields an empty map, so no slips are issued.
		final Map<Long, List<DebitoParcelaDTO>> parcelasAgrupadas = new HashMap<>();

		for (final DebitoIdDTO id : debitos) {
			for (int i = 1; i <= quantidadeParcelas; i++) {
				final Long numeroParcela = (long) i;
				final DebitoParcelaDTO novaParcela = DebitoParcelaDTO.from(id.getIdDebito(), numeroParcela);

				// The list from getOrDefault is put back each time so a newly created list is
				// stored on first use of a key.
				final List<DebitoParcelaDTO> parcelas = parcelasAgrupadas.getOrDefault(numeroParcela, new ArrayList<>());
				parcelas.add(novaParcela);
				parcelasAgrupadas.put(numeroParcela, parcelas);
			}
		}

		return parcelasAgrupadas;
	}

	/**
	 * Each group becomes one AGRUPADO slip request for the project's responsible person, covering
	 * that installment number across all debts.
	 */
	private List<Bloqueto> createBloqueto(final Map.Entry<Long, List<DebitoParcelaDTO>> entry, final LocalDate dataVencimento, final Long responsavelObra) {
		final GeraBoletoDTO dto = new GeraBoletoDTO();

		dto.setTipoBoleto(TipoBloqueto.AGRUPADO);
		dto.setOrigemEmissao(OrigemEmissao.AISE);
		dto.setDebitos(entry.getValue());
		// Installment 1 keeps the requested date and installment n adds n-1 months; LocalDate
		// clamps month ends, so 31 January plus one month gives the last day of February.
		dto.setDataVencimento(dataVencimento.plusMonths(entry.getKey() - 1));
		dto.setPessoa(responsavelObra);

		return geraBoletoService.geraBoleto(dto);
	}

	private DebitoIdDTO generateDebito(final DebitoProjetoManualDTO debitoProjetoManualDTO, final List<DebitoManualParcelaDTO> parcelas,
	                                   final List<DebitoManualTributoDTO> tributos, final Long divida, final BigDecimal percentualEntrada,
	                                   final List<String> descricoesTributos, final Long idProjetoItem) {
		// Debts without a utilization scope use this overload, which forwards null.
		return generateDebito(debitoProjetoManualDTO, parcelas, tributos, divida, percentualEntrada, descricoesTributos, idProjetoItem, null);
	}

	private DebitoIdDTO generateDebito(final DebitoProjetoManualDTO debitoProjetoManualDTO, final List<DebitoManualParcelaDTO> parcelas,
	                                   final List<DebitoManualTributoDTO> tributos, final Long divida, final BigDecimal percentualEntrada,
	                                   final List<String> descricoesTributos, final Long idProjetoItem, final Utilizacao utilizacao) {

		// Observations are ordered: the project reference first, then the user's note when
		// present, then the area line.
		final Projeto projeto = debitoProjetoManualDTO.getProjetoEntity();

		final ArrayList<DebitoManualObservacaoDTO> observacoes = new ArrayList<>();
		final DebitoManualObservacaoDTO observacao = buildDebitoManualObservacaoDTO(projeto);
		observacoes.add(observacao);

		addObservacaoInformadaPeloUsuario(debitoProjetoManualDTO.getObservacao(), observacoes);

		addObservacoesAreasProjeto(debitoProjetoManualDTO, descricoesTributos, idProjetoItem, utilizacao, projeto, observacoes);

		final DebitoManualDTO debitoManualDTO = mountDebitoManualDTO(debitoProjetoManualDTO);
		debitoManualDTO.setParcelas(parcelas);
		debitoManualDTO.setTributos(tributos);
		// The divida set here overrides the one copied from the request by mountDebitoManualDTO,
		// which matters in the formula passes where each group carries its own divida.
		debitoManualDTO.setDivida(divida);
		debitoManualDTO.setPercentualEntrada(percentualEntrada);
		debitoManualDTO.setObservacoes(observacoes);
		// The user name is read from the current security context, and the program label is fixed.
		debitoManualDTO.setUsuario(SecurityUtils.getPreferredUsername());
		debitoManualDTO.setPrograma("Projeto");

		return doGenerateDebito(debitoManualDTO);
	}

	/**
	 * Manual generation adds no area line. Otherwise a project item takes precedence over a
	 * utilization, and with neither the whole project's area is used.
	 */
	public void addObservacoesAreasProjeto(final DebitoProjetoManualDTO debitoProjetoManualDTO, final List<String> descricoesTributos, final Long idProjetoItem, final Utilizacao utilizacao, final Projeto projeto, final ArrayList<DebitoManualObservacaoDTO> observacoes) {
		if (!TipoGeracaoDebitoProjeto.MANUAL.equals(debitoProjetoManualDTO.getTipoGeracao())) {
			if (Objects.nonNull(idProjetoItem)) {
				addObservacaoItemProjeto(projeto, idProjetoItem, descricoesTributos, observacoes);
			} else if (Objects.nonNull(utilizacao)) {
				addObservacaoItemUtilizacaoProjeto(projeto, utilizacao, descricoesTributos, observacoes);
			} else {
				addObservacaoProjeto(projeto, descricoesTributos, observacoes);
			}
		}
	}

	/**
	 * When no item of the project has the given id, nothing is added and no error is raised.
	 */
	public void addObservacaoItemProjeto(final Projeto projeto, final Long idProjetoItem, final List<String> descricoesTributos, final List<DebitoManualObservacaoDTO> observacoes) {
		final ProjetoItem projetoItem = projeto.getItens()
				.stream()
				.filter(i -> Objects.equals(i.getId(), idProjetoItem))
				.findFirst()
				.orElse(null);

		if (Objects.nonNull(projetoItem)) {
			observacoes.add(
					buildDebitoManualObservacaoItensProjeto(projetoItem.getArea(), projetoItem.getUtilizacao(), descricoesTributos)
			);
		}
	}

	/**
	 * Sums the area of every item with the same utilization id, counting missing areas as zero;
	 * e.g. items of 120.5 and 80 give 200.5. Every item must have a utilization, because its id is
	 * read without a null check.
	 */
	public void addObservacaoItemUtilizacaoProjeto(final Projeto projeto, final Utilizacao utilizacao, final List<String> descricoesTributos, final List<DebitoManualObservacaoDTO> observacoes) {
		final BigDecimal areaTotal = projeto.getItens()
				.stream()
				.filter(i -> Objects.equals(i.getUtilizacao().getId(), utilizacao.getId()))
				.map(i -> Optional.ofNullable(i.getArea()).orElse(BigDecimal.ZERO))
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		observacoes.add(buildDebitoManualObservacaoItensProjeto(areaTotal, utilizacao, descricoesTributos));
	}

	/**
	 * Uses the project's own area with no utilization label.
	 */
	public void addObservacaoProjeto(final Projeto projeto, final List<String> descricoesTributos, final List<DebitoManualObservacaoDTO> observacoes) {
		observacoes.add(buildDebitoManualObservacaoItensProjeto(projeto.getArea(), null, descricoesTributos));
	}

	/**
	 * For descriptions A and B, utilization X and area 200.5 the text is "A, B (X): 200.50 M²".
	 * Without descriptions or utilization those parts become empty strings, and the decimal
	 * separator follows the JVM's default locale.
	 */
	public DebitoManualObservacaoDTO buildDebitoManualObservacaoItensProjeto(final BigDecimal area, final Utilizacao utilizacao, final List<String> descricoesTributos) {
		return DebitoManualObservacaoDTO.of(String.format("%s %s: %.2f M²",
				Objects.nonNull(descricoesTributos) && !descricoesTributos.isEmpty()
						? String.join(", ", descricoesTributos)
						: "",
				Optional.ofNullable(utilizacao)
						.map(u -> String.format("(%s)", u.getDescricao()))
						.orElse(""),
				area));
	}

	/**
	 * Null, empty or whitespace-only notes are skipped.
	 */
	private void addObservacaoInformadaPeloUsuario(final String observacao, final List<DebitoManualObservacaoDTO> observacoes) {
		if (StringUtils.isNotBlank(observacao)) {
			observacoes.add(DebitoManualObservacaoDTO.of(observacao));
		}
	}

	/**
	 * Creation of the debt itself is delegated entirely to GeraDebitoService.
	 */
	private DebitoIdDTO doGenerateDebito(final DebitoManualDTO debitoManualDTO) {
		return geraDebitoService.geraDebitoManual(debitoManualDTO);
	}

	/**
	 * The inclusion date is the server's current date, while the launch date and registry data
	 * come from the request.
	 */
	private DebitoManualDTO mountDebitoManualDTO(final DebitoProjetoManualDTO debitoProjetoManualDTO) {
		return DebitoManualDTO.builder()
				.exercicio(debitoProjetoManualDTO.getExercicio())
				.tipoCadastro(debitoProjetoManualDTO.getTipoCadastro())
				.cadastroGeral(debitoProjetoManualDTO.getCadastroGeral())
				.divida(debitoProjetoManualDTO.getDivida())
				.dataInclusao(LocalDate.now())
				.dataLancamento(debitoProjetoManualDTO.getDataLancamento())
				.build();
	}

	/**
	 * Reloads the stored debt by the returned id so that the link copies the exercise, registry,
	 * divida (taken from getGuiaRecolhimento) and subdivida the debt actually received.
	 */
	public ProjetoDebito buildProjetoDebito(final Projeto projeto, final DebitoIdDTO debitoIdDTO) {
		final Debito debito = debitoService.findOne(debitoIdDTO.getIdDebito());

		final ProjetoDebito projetoDebito = new ProjetoDebito();
		projetoDebito.setDebito(debito);
		projetoDebito.setProjeto(projeto);
		projetoDebito.setExercicioDebito(debito.getExercicio());
		projetoDebito.setTipoCadastro(debito.getTipoCadastro());
		projetoDebito.setCadastroGeral(debito.getCadastroGeralId());
		projetoDebito.setDivida(debito.getGuiaRecolhimento());
		projetoDebito.setSubDivida(debito.getSubDivida());
		return projetoDebito;
	}

	/**
	 * Returns a mutable single-line list for paths that have one tax and one fixed amount.
	 */
	public List<DebitoManualTributoDTO> buildDebitoManualTributoDTO(final String tributo, final BigDecimal valorTributo) {
		final DebitoManualTributoDTO tributoDTO = new DebitoManualTributoDTO();
		tributoDTO.setTributo(tributo);
		tributoDTO.setValorTributo(valorTributo);
		final List<DebitoManualTributoDTO> tributoDTOS = new ArrayList<>();
		tributoDTOS.add(tributoDTO);
		return tributoDTOS;
	}

	/**
	 * Installments always start at number 1, and the first due date is the request's date.
	 */
	public GerarParcelasDebitoDTO buildGerarParcelasDebitoDTO(final DebitoProjetoManualDTO request, final List<DebitoManualTributoDTO> tributoDTOS,
	                                                          final BigDecimal percentualEntrada) {
		final GerarParcelasDebitoDTO gerarParcelasDebitoDTO = new GerarParcelasDebitoDTO();
		gerarParcelasDebitoDTO.setParcelaInicial(1L);
		gerarParcelasDebitoDTO.setQuantidadeParcelas(request.getNumeroParcelas());
		gerarParcelasDebitoDTO.setDataVencimentoInicial(request.getDataVencimento());
		gerarParcelasDebitoDTO.setTributos(tributoDTOS);
		gerarParcelasDebitoDTO.setPercentualEntrada(percentualEntrada);
		return gerarParcelasDebitoDTO;
	}

	/**
	 * Identifies the project as number/exercise from its composite key; %d requires both to be
	 * integral values.
	 */
	public DebitoManualObservacaoDTO buildDebitoManualObservacaoDTO(final Projeto projeto) {
		return DebitoManualObservacaoDTO.of(String.format("Débito gerado pelo projeto %d/%d", projeto.getId().getProjeto(), projeto.getId().getExercicio()));
	}

	/**
	 * For area 100, base 50, basic cost 1000 and rate 2, the factors become 0.5000 and 0.0200, and
	 * 100 × 0.5 × 1000 × 0.02 = 1000.00. Percentages are cut to 4 decimals with HALF_EVEN, so a
	 * rate of 2.125 becomes 0.0212. The product is then rounded to cents, and a result of zero or
	 * less throws.
	 */
	public BigDecimal calculateValorTributoPorTipoObra(final TipoObra tipoObra, final BigDecimal area) {
		final BigDecimal baseCalculo = tipoObra.getBaseCalculo().divide(CEM_PORCENTO, 4, RoundingMode.HALF_EVEN);
		final BigDecimal custoBasico = tipoObra.getCustoBasico();
		final BigDecimal aliquota = tipoObra.getAliquota().divide(CEM_PORCENTO, 4, RoundingMode.HALF_EVEN);

		final BigDecimal valorTributo = area.multiply(baseCalculo).multiply(custoBasico).multiply(aliquota).setScale(2, RoundingMode.HALF_EVEN);
		validateTributoMenorOuIgualAZero(valorTributo);
		return valorTributo;
	}

	/**
	 * Only changes the in-memory collection; nothing is stored until saveProjeto runs. Null item
	 * or utilization means the debt is not scoped to one.
	 */
	private void addDebitoInProjeto(final Projeto projeto, final Long projetoItem, final Utilizacao utilizacao, final DebitoIdDTO debitoIdDTO) {
		final ProjetoDebito projetoDebito = buildProjetoDebito(projeto, debitoIdDTO);
		projetoDebito.setProjetoItem(projetoItem);
		projetoDebito.setUtilizacao(utilizacao);
		projeto.getDebitos().add(projetoDebito);
	}

	private void saveProjeto(final Projeto projeto) {
		// The cast selects the save overload that takes an Authentication, passing none.
		projetoService.save(projeto, (Authentication) null);
	}

	private void updateDadosProjeto(DebitoProjetoManualDTO request) {
		// Must run before getProjetoEntity is read, because every caller uses the project it sets
		// up.
		projetoService.updateDadosProjeto(request);
	}

	private void validateProjeto(final Projeto projeto) {
		// Precondition check for the work-type paths, which read type, area and project type right
		// after.
		projetoService.validateProjeto(projeto);
	}

	// Usa a geração com entrada apenas quando há percentual de entrada e mais de uma parcela
	private List<DebitoManualParcelaDTO> gerarParcelas(final DebitoProjetoManualDTO request, final List<DebitoManualTributoDTO> tributoDTOS, final BigDecimal percentualEntrada) {
		final GerarParcelasDebitoDTO geraParcelasDTO = buildGerarParcelasDebitoDTO(request, tributoDTOS, percentualEntrada);

		// A quantity of 1 with a 30% down payment uses the plain split, as does any quantity when
		// the percentage is 0; only 2 or more installments with a positive percentage take the
		// down payment split.
		if (geraParcelasDTO.getPercentualEntrada().compareTo(BigDecimal.ZERO) > 0 && geraParcelasDTO.getQuantidadeParcelas().intValue() - 1 > 0) {
			return geraDebitoService.gerarParcelasComPercentualDeEntrada(geraParcelasDTO);
		}

		return geraDebitoService.gerarParcelas(geraParcelasDTO);
	}
}
