/*
 * Serves the attendance (atendimento) screens of the tax system: open debts and debt statements
 * for one registration, dashboard figures, registration and person search, the PDF debt statement,
 * and the opening, closing and switching of an attendance. Debt reads follow one path: fetch the
 * default payment form, load rows through DebitoEmAbertoService with a SQL filter fragment built
 * here, compute additions with CalculoAcrescimoService, then group by parcel. Registration
 * searches build a Lucene query plus equivalent fallback criteria and hand both to
 * HibernateSearchService.searchComFallback. The only state it holds is its injected collaborators,
 * but the general parameter VISUALIZA_DEBITO_NAO_CONSTITUIDO is read again on every filter build.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.diagnostico.sql.MedirSql;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.AdvancedSearchParamsDTO;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.SelectedFacetDTO;
import br.com.ralronex.tributos.dto.TotalExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoHistoricoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoInformacaoDashDebitoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoPagamentoDashDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoPeticaoDashDTO;
import br.com.ralronex.tributos.dto.parcelamento.ContratoDebitoOrigemDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.exception.AtendimentoException;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.ConsultaProprietarioRepository;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.PagamentoNegociadoRepository;
import br.com.ralronex.tributos.repository.atendimento.AtendimentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriterios;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchFields;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchResult;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CampoBusca;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.GrupoTermo;
import br.com.ralronex.tributos.util.CalculoValoresConstants;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.lucene.search.Query;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.hibernate.search.query.dsl.MustJunction;
import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring service with constructor injection of every final field; it has no mutable fields of its
 * own, so one instance can serve concurrent requests, and each call gets its configuration through
 * ParametroGeralService at call time.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AtendimentoService {

	/**
	 * File name of the sub-report that lists the origin debts of an installment agreement; it is
	 * used both to copy the sub-report next to a customized main report and to derive the compiled
	 * .jasper name that gets deleted afterwards.
	 */
	private static final String NOME_ARQUIVO_SUBRELATORIO_DEBITOS_ORIGEM_PARCELAMENTO = "debitos-origem-parcelamento.jrxml";

	private final ConsultaProprietarioRepository consultaProprietarioRepository;

	private final AtendimentoRepository atendimentoRepository;

	private final FormaPagamentoService formaPagamentoService;

	private final CalculoAcrescimoService calculoAcrescimoService;

	private final AtendimentoHistoricoService atendimentoHistoricoService;

	private final ValidaEmissaoBoletoService validaEmissaoBoletoService;

	private final DebitoEmAbertoService debitoEmAbertoService;

	private final CadastroGeralService cadastroGeralService;

	private final HibernateSearchService hibernateSearchService;

	private final ReportFileResolverFactory reportFileResolverFactory;

	private final ExtratoDebitoParamLoader extratoDebitoParamLoader;

	private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

	private final ParametroGeralService parametroGeralService;

	private final ArquivoJasperService arquivoJasperService;

	private final DocumentoRepository documentoRepository;

	private final ObjectMapper objectMapper;

	private final HistoricoAtendimentoService historicoAtendimentoService;

	private final PagamentoService pagamentoService;

	private final PagamentoNegociadoRepository pagamentoNegociadoRepository;

	private final ParcelamentoService parcelamentoService;

	/**
	 * Builds a SQL condition fragment that limits debts to one registration; columnName is the
	 * debt table alias and aliasDebitoParcela the parcel alias, used only for the due-date test.
	 * Example: ("TRIBDEBITO", "TRIBDEBITOPARCELA", 1, 42) starts with " TRIBDEBITO.TIPOCADASTRO =
	 * 1 and TRIBDEBITO.CADASTROGERAL = 42 ".
	 */
	private String mountFiltro(String columnName, String aliasDebitoParcela, Long tipoCadastro, Long cadastroGeral) {
		String filtroAtual = String.format(" %s.TIPOCADASTRO = %d and %s.CADASTROGERAL = %d ",
			columnName, tipoCadastro, columnName, cadastroGeral);

		// When the parameter is on, debts not yet constituted (CONSTITUIDO='N') are also shown,
		// but only if their parcel falls due today or later; otherwise only constituted debts
		// pass.
		if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO)) {
			filtroAtual = String.format(" %s and ( %s.CONSTITUIDO='S' or ( %s.CONSTITUIDO='N' and %s.DATAVENCIMENTO >= '%s'))",
				filtroAtual, columnName, columnName, aliasDebitoParcela,
				DateUtils.localDateToString(LocalDate.now()));
		} else {
			filtroAtual = String.format(" %s and %s.CONSTITUIDO='S' ", filtroAtual, columnName);
		}

		return filtroAtual;
	}

	/**
	 * Monta o filtro usado pela consulta de totais do extrato
	 * (`findTotaisExtratoDebitos`), com os aliases `TD`/`TDP`.
	 */
	private String mountFiltroTotaisExtratoDebito(Long tipoCadastro, Long cadastroGeral) {
		// Same rule as mountFiltro, but with the fixed TD/TDP aliases expected by the totals
		// query, so the two builders must change together if the constitution rule changes.
		String filtroBase = String.format(" TD.TIPOCADASTRO = %d AND TD.CADASTROGERAL = %d ",
			tipoCadastro, cadastroGeral);

		if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO)) {
			return String.format(" %s AND ( TD.CONSTITUIDO = 'S' OR ( TD.CONSTITUIDO = 'N' AND TDP.DATAVENCIMENTO >= '%s' ) ) ",
				filtroBase, DateUtils.localDateToString(LocalDate.now()));
		}

		return String.format(" %s AND TD.CONSTITUIDO = 'S' ", filtroBase);
	}

	public List<DebitoEmAbertoDTO> findDebitosEmAberto(Long tipoCadastro, Long cadastroGeral) {
		// Convenience overload that hides debts with zero value.
		return findDebitosEmAberto(tipoCadastro, cadastroGeral, Boolean.FALSE);
	}

	@MedirSql("atendimento: debitos-aberto")
	public List<DebitoEmAbertoDTO> findDebitosEmAberto(Long tipoCadastro, Long cadastroGeral, boolean exibirDebitosZerados) {
		log.trace("Iniciou a busca de débitos em aberto do atendimento para o cadastro {}-{}", tipoCadastro, cadastroGeral);
		// Optional.empty() asks for the system-wide default payment form; its id drives how
		// additions and discounts are computed below.
		FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		log.trace("Buscou forma da pagamento padrão");

		List<DebitoEmAbertoDTO> debitos = debitoEmAbertoService.loadDebitoEmAberto(mountFiltro("TRIBDEBITO",
			"TRIBDEBITOPARCELA", tipoCadastro, cadastroGeral), Boolean.FALSE, exibirDebitosZerados);

		log.trace("Carregou débitos");
		// The Boolean.TRUE flag is passed the same way by every addition calculation here; the
		// rows returned are the ones used from here on, not the loaded list.
		List<DebitoEmAbertoDTO> debitosComAcrescimo = calculoAcrescimoService.calculaAcrescimos(debitos,
			formaPagamentoPadrao.getId(), Boolean.TRUE);

		log.trace("Calculou acréscimos");

		// Runs after additions are computed and before grouping, so the check sees individual rows
		// with their final values; its result is not read here.
		validaEmissaoBoletoService.podeEmitirBoleto(debitosComAcrescimo, Boolean.FALSE, Boolean.TRUE);

		log.trace("Validou emissão de boleto");
		// Collapses rows into one entry per parcel, which is the shape the screen receives.
		return CalculaAcrescimoBaseDTO.agruparPorParcela(debitosComAcrescimo);
	}

	/**
	 * Same pipeline as findDebitosEmAberto but without boleto validation and using the
	 * two-argument loader, feeding only the dashboard total in getValorTotalDebito.
	 */
	private List<DebitoEmAbertoDTO> findTotalDebitosEmAberto(Long tipoCadastro, Long cadastroGeral) {
		FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		List<DebitoEmAbertoDTO> debitos = calculoAcrescimoService.calculaAcrescimos(debitoEmAbertoService.loadDebitoEmAberto(mountFiltro("TRIBDEBITO",
				"TRIBDEBITOPARCELA", tipoCadastro, cadastroGeral), Boolean.FALSE), formaPagamentoPadrao.getId(), Boolean.TRUE);
		return CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);
	}

	/**
	 * Calcula os totais do extrato do cadastro, por tipo de extrato, já com os
	 * acréscimos aplicados.
	 */
	@MedirSql("atendimento: totais-extrato-debitos")
	public Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO> findTotaisExtratoDebitos(Long tipoCadastro, Long cadastroGeral) {
		log.trace("Iniciando total do extrato do cadastro {}-{}", tipoCadastro, cadastroGeral);
		FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		log.trace("Buscou forma da pagamento padrão");

		// The totals query uses its own aliases, so it needs the TD/TDP filter rather than
		// mountFiltro.
		String filtro = mountFiltroTotaisExtratoDebito(tipoCadastro, cadastroGeral);
		List<ExtratoDebitoDTO> extratoDebitos = debitoEmAbertoService.loadExtratoTotaisByFilter(filtro, tipoCadastro, cadastroGeral);
		log.trace("Carregou extrato de débitos do cadastro {}-{}: {} debitos encontrados",
			tipoCadastro, cadastroGeral, extratoDebitos.size());

		List<ExtratoDebitoDTO> debitosComAcrescimo = calculoAcrescimoService.calculaAcrescimos(extratoDebitos,
			formaPagamentoPadrao.getId(), Boolean.TRUE);
		log.trace("Calculou acréscimos");

		// Produces one total per statement type, so the map has at most one entry per
		// TipoExtratoDebitoEnum value.
		Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO> totaisExtrato = ExtratoDebitoDTO.gerarTotalizador(debitosComAcrescimo);
		log.trace("Gerou o totalizador do extrato do cadastro {}-{}", tipoCadastro, cadastroGeral);
		return totaisExtrato;
	}

	@MedirSql("atendimento: extrato-debitos")
	public Page<ExtratoDebitoDTO> findExtratoDebitos(FiltroExtratoDebitoDTO filtro, Pageable pageable) {
		// The whole statement is loaded and grouped first; sorting and paging happen in memory
		// because the grouping happens in Java, not in SQL.
		List<ExtratoDebitoDTO> parcelasAgrupadas = getExtratoAgrupadoParcela(filtro);

		Optional<String> sort = pageable.getSort().stream()
			.findFirst()
			.map(Sort.Order::getProperty);

		// Only the first sort order of the request is honoured; a descending direction reverses
		// the whole comparator, including the exercício/dívida fallback when the property is
		// unknown.
		Comparator<ExtratoDebitoDTO> comparator = getComparing(pageable);
		if (sort.isPresent()) {
			Sort.Order order = pageable.getSort().getOrderFor(sort.get());
			if (order.getDirection().isDescending())
				comparator = comparator.reversed();
		}

		// Example: 25 grouped parcels, page 1 of size 10 gives offset 10, so items 11 to 20 after
		// sorting are returned.
		List<ExtratoDebitoDTO> parcelasAgrupadasPaged = parcelasAgrupadas.stream().sorted(comparator)
			.skip(pageable.getOffset()).limit(pageable.getPageSize()).collect(Collectors.toList());

		// The total passed to PageImpl is the full grouped size, so the client sees the real page
		// count even though only one page is materialized.
		return new PageImpl<>(parcelasAgrupadasPaged, pageable, parcelasAgrupadas.size());
	}

	/**
	 * Maps the sort property names accepted from the client onto DTO getters; any other name, or
	 * no sort at all, falls back to ordering by exercício and then dívida.
	 */
	private Comparator<ExtratoDebitoDTO> getComparing(Pageable pageable) {
		Optional<String> sort = pageable.getSort().stream()
			.findFirst()
			.map(Sort.Order::getProperty);

		if (sort.isPresent()) {
			if (sort.get().equals("parcela"))
				return Comparator.comparing(CalculaAcrescimoBaseDTO::getParcela);
			else if (sort.get().equals("situacao"))
				return Comparator.comparing(CalculaAcrescimoBaseDTO::getSituacao);
			else if (sort.get().equals("vencimento"))
				return Comparator.comparing(CalculaAcrescimoBaseDTO::getDataVencimento);
			else if (sort.get().equals("movimento"))
				return Comparator.comparing(ExtratoDebitoDTO::getDataMovimento);
			else if (sort.get().equals("pagamento"))
				return Comparator.comparing(ExtratoDebitoDTO::getDataPagamento);
			else if (sort.get().equals("valorTotal"))
				return Comparator.comparing(CalculaAcrescimoBaseDTO::getValorTotal);
			else if (sort.get().equals("valorPago"))
				return Comparator.comparing(ExtratoDebitoDTO::getValorPago);
		}

		return Comparator.comparing(ExtratoDebitoDTO::getExercicio)
			.thenComparing(CalculaAcrescimoBaseDTO::getDivida);
	}

	/**
	 * Loads the statement rows matching the filter and computes additions as of the filter's
	 * reference date rather than today, so reprinting with an older date gives that date's values.
	 */
	public List<ExtratoDebitoDTO> getExtratoAgrupadoParcela(FiltroExtratoDebitoDTO filtro) {
		log.trace("Iniciou extrato agrupado por parcela");
		FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		log.trace("Buscou forma de pagamento padrão");

		List<ExtratoDebitoDTO> extratoDebitos = debitoEmAbertoService.loadExtratoDebitosByFiltro(filtro);
		log.trace("Buscou os débitos forma de pagamento padrão. {} itens encontrados", extratoDebitos.size());

		List<ExtratoDebitoDTO> debitos = calculoAcrescimoService.calculaAcrescimos(extratoDebitos,
			formaPagamentoPadrao.getId(), filtro.getDataReferencia(), Boolean.TRUE);
		log.trace("Calculou acréscimos");

		List<ExtratoDebitoDTO> result;
		// Grouping must come after the additions so each parcel carries the summed, updated
		// amounts.
		result = CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);
		log.trace("Agrupou as parcelas");

		return result;
	}

	/**
	 * Retorna o extrato agrupado por parcela para uso no relatório. Quando o
	 * filtro é detalhado, enriquece cada parcela de parcelamento com a lista de
	 * débitos de origem que compõem o parcelamento.
	 */
	List<ExtratoDebitoDTO> getExtratoDetalhadoParaImpressao(FiltroExtratoDebitoDTO filtro) {
		// Only the detailed report needs origin debts, so the extra query is skipped for the
		// summary report.
		List<ExtratoDebitoDTO> parcelasAgrupadas = getExtratoAgrupadoParcela(filtro);

		if (filtro.isDetalhado()) {
			enriquecerComDebitosOrigemParcelamento(parcelasAgrupadas);
		}

		return parcelasAgrupadas;
	}

	/**
	 * Attaches, to each parcel tied to an installment agreement, the debts that agreement was
	 * built from, using one query for all agreements instead of one per parcel.
	 */
	void enriquecerComDebitosOrigemParcelamento(List<ExtratoDebitoDTO> parcelasAgrupadas) {
		// distinct() keeps each agreement id once even when several of its parcels appear, so the
		// query lists each id once.
		List<Long> idsParcelamento = parcelasAgrupadas.stream()
				.filter(ExtratoDebitoDTO::possuiContratoParcelamento)
				.map(ExtratoDebitoDTO::getIdParcelamento)
				.filter(Objects::nonNull)
				.distinct()
				.collect(Collectors.toList());

		// With no agreements the lookup is skipped and the parcels are left untouched.
		if (idsParcelamento.isEmpty()) {
			return;
		}

		Map<Long, List<ParcelamentoDebitoDTO>> debitosOrigemPorParcelamento =
				parcelamentoService.findParcelamentoDebitoOrigem(idsParcelamento).stream()
						.collect(Collectors.groupingBy(ParcelamentoDebitoDTO::getIdParcelamento));

		// A parcel whose agreement has no origin rows gets an empty list rather than null, which
		// extrairDebitosOrigemParcelamento later streams over.
		parcelasAgrupadas.stream()
				.filter(ExtratoDebitoDTO::possuiContratoParcelamento)
				.forEach(parcela -> parcela.setDebitosOrigem(
						debitosOrigemPorParcelamento.getOrDefault(parcela.getIdParcelamento(),
								Collections.emptyList())));
	}

	public Page<AtendimentoPessoaDTO> searchPessoa(String search, Pageable pageable) {
		// Wraps the upper-cased term in % wildcards for a contains match; "silva" becomes
		// "%SILVA%".
		StringBuilder searchBuilder = new StringBuilder().append("%").append(search.toUpperCase()).append("%");
		// When the parameter is on, the repository is asked to also consider social-contract links
		// when finding people.
		Boolean consideraContratoSocial = consideraContratoSocial();
		return consultaProprietarioRepository.findPessoas(searchBuilder.toString(), pageable, consideraContratoSocial);
	}

	@MedirSql("atendimento: debitos/info")
	public AtendimentoInformacaoDashDebitoDTO getValorTotalDebito(Long tipoCadastro, Long cadastroGeral) {
		List<DebitoEmAbertoDTO> valoresDebitos = findTotalDebitosEmAberto(tipoCadastro, cadastroGeral);
		// Gross amount per parcel is principal plus interest, fine and monetary correction, summed
		// over all parcels.
		BigDecimal valorTotal = valoresDebitos.stream().map(v -> v.getValorPrincipal().add(v.getValorJuros())
				.add(v.getValorMulta()).add(v.getValorCorrecao())).reduce(BigDecimal.ZERO, BigDecimal::add);
		// Discounts are summed the same way; the financial-interest discount may be null and then
		// counts as zero.
		BigDecimal valorTotalDesconto = valoresDebitos.stream()
				.map(v -> v.getValorDescontoPrincipal().add(v.getValorDescontoJuros()).add(v.getValorDescontoMulta())
						.add(v.getValorDescontoCorrecao()).add(Optional.ofNullable(v.getValorDescontoJurosFinan()).orElse(BigDecimal.ZERO)))
				.reduce(BigDecimal.ZERO, BigDecimal::add);

		// Example: gross 104.00 (100 + 2 + 1.50 + 0.50) minus discounts 10.00 gives 94.00, rounded
		// half-up to the configured number of decimal places.
		BigDecimal valorTotalDebito = valorTotal.subtract(valorTotalDesconto).setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_UP);
		// The dashboard flags overdue as soon as any single parcel is overdue.
		Boolean isVencido = valoresDebitos.stream().anyMatch(DebitoEmAbertoDTO::getVencido);
		// The amount under negotiation comes from a separate repository sum and is not subtracted
		// from the debt total.
		BigDecimal totalEmNegociacao = pagamentoNegociadoRepository.sumValorEmNegociacaoByCadastro(TipoCadastro.fromValue(tipoCadastro), cadastroGeral);
		return new AtendimentoInformacaoDashDebitoDTO(valorTotalDebito, totalEmNegociacao, isVencido);
	}

	/**
	 * Unlike getValorTotalDebito, this total sums only the principal of open installment-agreement
	 * parcels, with no interest, fine or discount.
	 */
	public AtendimentoInformacaoDashDebitoDTO getValorTotalParcelamentos(Long idCadastro) {
		List<DebitoEmAbertoDTO> valoresDebitosParcelamento = atendimentoRepository.findTotalParcelamentosEmAberto(idCadastro);

		BigDecimal valorTotalParcelamentos = valoresDebitosParcelamento.stream()
			.map(CalculaAcrescimoBaseDTO::getValorPrincipal).reduce(BigDecimal.ZERO, BigDecimal::add);

		Boolean isVencido = valoresDebitosParcelamento.stream().anyMatch(DebitoEmAbertoDTO::getVencido);
		return new AtendimentoInformacaoDashDebitoDTO(valorTotalParcelamentos, isVencido);
	}

	/**
	 * Closes an attendance by stamping its end time; a missing id gives 404 and an attendance that
	 * already has an end time gives 400, so it can be closed only once.
	 */
	public void finalizarAtendimento(Long idAtendimento) {
		Atendimento atendimento = atendimentoRepository.findById(idAtendimento).orElseThrow(
				() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Atendimento %s não encontrado", idAtendimento)));
		if (atendimento.getHorarioFim() != null) {
			throw new AtendimentoException(HttpStatus.BAD_REQUEST,
					"Não é possível finalizar um atendimento com situação já finalizada");
		}
		atendimento.setHorarioFim(LocalDateTime.now());
		atendimentoRepository.save(atendimento);
		// The closing history entry is written after the save, so it is only recorded when the end
		// time was persisted.
		historicoAtendimentoService.createHistoricoAtendimento("Atendimento Finalizado", TipoAcaoAtendimento.FECHAMENTO);
		log.info("Atendimento {} finalizado as {}", idAtendimento, atendimento.getHorarioFim());
	}

	/**
	 * Starts or saves an attendance for the logged-in user, who may hold only one open attendance
	 * at a time; the check runs before anything is saved, even when the DTO already has an id.
	 */
	public AtendimentoDTO save(AtendimentoDTO atendimentoDTO) {
		String preferredUsername = getUsuarioPreferredUsernameCurrent();
		Optional<AtendimentoDTO> loaded = loadAtendimentoUser(preferredUsername);
		if (loaded.isPresent()) {
			log.error("Usuário {} já possui atendimento aberto", preferredUsername);
			throw new AtendimentoException(HttpStatus.BAD_REQUEST, "Usuário não pode assumir mais um atendimento até finalizar os antigos");
		}
		// Start time and attendant are set only for a new attendance; an existing one keeps the
		// values carried by the DTO.
		if (atendimentoDTO.getId() == null) {
			atendimentoDTO.setHorarioInicio(LocalDateTime.now());
			atendimentoDTO.setAtendenteCpfCnpj(preferredUsername);
			log.info("Atendimento iniciado as {} por {}", atendimentoDTO.getHorarioInicio(), preferredUsername);
		}
		// The registration is reloaded by id so the entity refers to a persisted CadastroGeral; an
		// unknown id gives 404 before anything is saved.
		CadastroGeral cadastroGeral = getCadastroGeralById(atendimentoDTO.getCadastroGeral().getIdCadastro());
		Atendimento atendimento = atendimentoDTO.toEntity(cadastroGeral);
		Atendimento saved = atendimentoRepository.save(atendimento);
		// A start history entry is recorded on every successful save through this method.
		historicoAtendimentoService.createHistoricoInicioAtendimento(saved);
		return AtendimentoDTO.from(saved);
	}

	public Boolean exists(Long idAtendimento) {
		return atendimentoRepository.existsById(idAtendimento);
	}

	public Optional<Atendimento> findOne(Long idAtendimento) {
		return atendimentoRepository.findById(idAtendimento);
	}

	/**
	 * Moves an existing attendance to another registration; both lookups give 404 when not found,
	 * and the log before the change still shows the old registration id.
	 */
	public Atendimento trocaCadastro(Long idAtendimento, Long idCadastro) {
		log.info("Trocando cadastro geral do atendimento {}...", idAtendimento);
		Atendimento atendimentoFound = atendimentoRepository.findById(idAtendimento).orElseThrow(
				() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Atendimento %s não encontrado", idAtendimento)));
		CadastroGeral cadastroGeral = getCadastroGeralById(idCadastro);
		log.info("Trocado cadastro geral do {} para {} do atendimento {}", atendimentoFound.getCadastroGeral().getId(), idCadastro, idAtendimento);
		atendimentoFound.setCadastroGeral(cadastroGeral);
		Atendimento saved = atendimentoRepository.save(atendimentoFound);
		// A history record is built from the saved attendance, so it reflects the new
		// registration.
		atendimentoHistoricoService.save(new AtendimentoHistorico(saved));
		return saved;
	}

	private CadastroGeral getCadastroGeralById(Long idCadastro) {
		return cadastroGeralService.findById(idCadastro).orElseThrow(
				() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Cadastro Geral %s não encontrado", idCadastro)));
	}

	public List<AtendimentoHistoricoDTO> loadHistoricos(Long cadastroGeral) {
		return atendimentoHistoricoService.findByAtendimentoId(cadastroGeral);
	}

	/**
	 * If the user somehow has several open attendances, the one with the earliest start time is
	 * returned.
	 */
	public Optional<AtendimentoDTO> loadAtendimentoUser(String preferredUsername) {
		return atendimentoRepository.findAtendimentoEmAbertoByAtendenteCpfCnpj(preferredUsername).stream()
				.sorted(Comparator.comparing(Atendimento::getHorarioInicio))
				.findFirst()
				.map(AtendimentoDTO::from);
	}

	/**
	 * Identifies the attendant by the token's preferred username; without it the request fails
	 * with 400 instead of saving an attendance with no owner.
	 */
	private String getUsuarioPreferredUsernameCurrent() {
		String preferredUsernameCurrent = SecurityUtils.getPreferredUsername();
		if (preferredUsernameCurrent == null) {
			throw new AtendimentoException(HttpStatus.BAD_REQUEST, "Não foi encontrado o usuário do acesso atual");
		}
		return preferredUsernameCurrent;
	}

	/**
	 * Window runs from midnight 15 days ago to the last instant of today, so it covers 16 calendar
	 * days including today.
	 */
	public List<AtendimentoChartDTO> findAtendimentosNosUltimosDias() {
		LocalDate now = LocalDate.now();
		LocalDateTime inicio = now.minusDays(15).atStartOfDay();
		LocalDateTime fim = LocalDateTime.of(now, LocalTime.MAX);
		return atendimentoRepository.findAtendimentosNoPeriodo(inicio, fim);
	}

	public ValueBlockDashDTO getTempoMedioAtendimento() {
		return new ValueBlockDashDTO(atendimentoRepository.getTempoMedioAtendimento());
	}

	/**
	 * Free-text registration search: builds a Lucene query over a fixed set of fields and, with
	 * the same terms, criteria for the database fallback, then shapes the result page.
	 */
	public CadastroGeralSearchDTO searchCadastros(CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
		// 1) Faz busca usando query nativa Hibernate Search
		List<String> searchFields = Arrays.asList(
			"cep",
			"pessoa.nome",
			"pessoa.cnpjCpf",
			"proprietarios.pessoa.nome",
			"proprietarios.pessoa.cnpjCpf",
			"enderecoFormatado",
			"cadastroGeral");
		// A matrícula só entra na busca quando a faceta selecionada é imobiliário ou rural.
		if (!searchParams.getFacets().isEmpty()) {
			// Only the first selected facet is inspected; the descriptions must match exactly,
			// accents and case included.
			String facetValue = searchParams.getFacets().get(0).getFacetValue();
			if (facetValue.equals("Imobiliário") || facetValue.equals("Rural")) {
				// Arrays.asList returns a fixed-size list, so it is copied before adding the extra
				// field.
				searchFields = new ArrayList<>(searchFields);
				searchFields.add("matricula");
			}
		}

		HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(
			cadastroGeralService.getEm(),
			hibernateSearchService.getTipoCadastroByFacets(searchParams.getFacets()),
			pageable,
			searchParams.getSearch(),
			searchFields,
			Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
		);

		// Every query excludes logically deleted registrations and requires the term to match the
		// configured fields.
		MustJunction mustJunction = hibernateSearchParams.getQueryBuilder()
			.bool()
			.must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
			.must(hibernateSearchParams.createQueryFromSearchFields());

		// When the facets do not narrow the search to a specific subtype, the registration-type
		// facet is applied as an extra field condition on the generic entity.
		if (hibernateSearchParams.getEntityType().equals(CadastroGeral.class)) {
			searchParams.getFacetValue(FacetCadastroGeral.TIPO_CADASTRO.getName())
				.ifPresent(value -> mustJunction.must(hibernateSearchParams
					.createQueryWithSpecificField("tipoCadastroDescricao", value)));
		}

		Query query = mustJunction.createQuery();

		// 2) Busca com fallback para a consulta no banco, com os mesmos critérios.
		@SuppressWarnings("unchecked")
		Class<? extends CadastroGeral> entityType = (Class<? extends CadastroGeral>) hibernateSearchParams.getEntityType();
		// The fallback gets a registration type only for the generic entity, mirroring the facet
		// condition added to the Lucene query.
		TipoCadastro tipoCadastro = entityType.equals(CadastroGeral.class)
			? tipoCadastroDoFacet(searchParams.getFacets())
			: null;

		CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(
			entityType, searchParams.getSearch(), searchFields, tipoCadastro, pageable);

		CadastroSearchResult<CadastroGeral> resultado = hibernateSearchService
			.searchComFallback(criteria, query, hibernateSearchParams, searchParams.getFacets());

		return geraCadastroGeralSearchDTO(resultado, hibernateSearchParams, searchParams.getFacets());
	}

	/**
	 * Field-by-field search: every filled field becomes its own required condition, with no
	 * free-text term.
	 */
	public CadastroGeralSearchDTO advancedSearchCadastros(AdvancedSearchParamsDTO searchParams, Pageable pageable) {
		HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(
			cadastroGeralService.getEm(),
			hibernateSearchService.getTipoCadastroByFacets(searchParams.getFacets()),
			pageable,
			"",
			searchParams.getFields().stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()),
			Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
		);

		// findAny picks one registration-type facet if several are sent.
		Optional<SelectedFacetDTO> tipoCadastroFacet = searchParams.getFacets().stream()
				.filter(facet -> FacetCadastroGeral.TIPO_CADASTRO.getName().equals(facet.getFacetName()))
				.findAny();

		BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();
		bool.must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"));

		tipoCadastroFacet.ifPresent(selectedFacetDTO -> bool.must(hibernateSearchParams.
			createQueryWithSpecificField(FacetCadastroGeral.TIPO_CADASTRO.getName(), selectedFacetDTO.getFacetValue())));

		searchParams.getFields().forEach(item -> {
			// The two area fields accept a decimal comma; "12,5" is rewritten to "12.5" in the DTO
			// itself, which the fallback criteria built later also read.
			if ("areaLoteValor".equals(item.getName()) || "areaTotalConstruidaValor".equals(item.getName())) {
				String normalizedValue = item.getValue().replace(',', '.');
				item.setValue(normalizedValue);
			}

			// Fields left blank add no condition, so an all-blank request matches every
			// non-deleted registration of the chosen type.
			if (StringUtils.isNotBlank(item.getValue())) {
				bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue()));
			}
		});

		Query query = bool.createQuery();

		@SuppressWarnings("unchecked")
		Class<? extends CadastroGeral> entityType = (Class<? extends CadastroGeral>) hibernateSearchParams.getEntityType();
		TipoCadastro tipoCadastro = entityType.equals(CadastroGeral.class)
			? tipoCadastroDoFacet(searchParams.getFacets())
			: null;

		// Built after the loop on purpose, so the fallback sees the normalized area values.
		CadastroSearchCriteria criteria = CadastroSearchCriterios.avancado(
			entityType, searchParams.getFields(), tipoCadastro, pageable);

		CadastroSearchResult<CadastroGeral> resultado = hibernateSearchService
			.searchComFallback(criteria, query, hibernateSearchParams, searchParams.getFacets());

		return geraCadastroGeralSearchDTO(resultado, hibernateSearchParams, searchParams.getFacets());
	}

	/**
	 * Lists registrations linked to a person, either as holder or as owner, and also through
	 * social contracts when that parameter is on.
	 */
	public CadastroGeralSearchDTO searchCadastrosByPessoa(Long idPessoa, Pageable pageable, List<SelectedFacetDTO> facets) {
		List<String> searchFields = new ArrayList<>();
		searchFields.add("pessoa.idPessoa");
		searchFields.add("proprietarios.pessoa.idPessoa");
		if (consideraContratoSocial()) {
			searchFields.add("contratosSocial.pessoas.pessoa.idPessoa");
		}

		HibernateSearchParams hibernateSearchQueryFields = new HibernateSearchParams(
			cadastroGeralService.getEm(),
			CadastroGeral.class,
			pageable,
			idPessoa.toString(),
			searchFields,
			Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
		);

		Query query = hibernateSearchQueryFields.getQueryBuilder()
			.bool()
			.must(hibernateSearchQueryFields.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
			.must(hibernateSearchQueryFields.createQueryFromSearchFields())
			.createQuery();

		// No registration type is passed to the fallback, so facets do not narrow this fallback
		// search.
		CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermo(
			CadastroGeral.class, idPessoa.toString(), searchFields, null, pageable);

		CadastroSearchResult<CadastroGeral> resultado = hibernateSearchService
			.searchComFallback(criteria, query, hibernateSearchQueryFields, facets);

		return geraCadastroGeralSearchDTO(resultado, hibernateSearchQueryFields, facets);
	}

	/**
	 * Combines a person with a registration number or address term: both the term and the person
	 * must match.
	 */
	public CadastroGeralSearchDTO searchCadastrosByPessoaAndCadastroOrEndereco(Long idPessoa, String search, Pageable pageable, List<SelectedFacetDTO> facets) {
		// Sem termo de busca, a consulta fica só pela pessoa.
		if (StringUtils.isBlank(search)) {
			return searchCadastrosByPessoa(idPessoa, pageable, facets);
		}

		List<String> searchFields = Arrays.asList("cadastroGeral", "enderecoFormatado");
		HibernateSearchParams hibernateSearchQueryFields = new HibernateSearchParams(
			cadastroGeralService.getEm(),
			CadastroGeral.class,
			pageable,
			search,
			searchFields,
			Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
		);

		// Campos da pessoa, exigidos junto com os critérios acima
		List<String> searchFieldsPessoa = Arrays.asList("pessoa.idPessoa", "proprietarios.pessoa.idPessoa");
		// This second parameter object is used only to build the person condition; paging and the
		// result page come from the first one.
		HibernateSearchParams hibernateSearchQueryFieldsPessoa = new HibernateSearchParams(
			cadastroGeralService.getEm(),
			CadastroGeral.class,
			pageable,
			idPessoa.toString(),
			searchFieldsPessoa,
			Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
		);

		Query query = hibernateSearchQueryFields.getQueryBuilder()
			.bool()
			.must(hibernateSearchQueryFields.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
			.must(hibernateSearchQueryFields.createQueryFromSearchFields())
			.must(hibernateSearchQueryFieldsPessoa.createQueryFromSearchFields())
			.createQuery();

		// No fallback, a pessoa entra como grupo de termos adicional.
		List<CampoBusca> camposPessoa = CadastroSearchFields.mapear(searchFieldsPessoa);
		// The fallback expresses the same AND by adding the person id as an extra term group over
		// the mapped person fields.
		CadastroSearchCriteria criteria = CadastroSearchCriterios
			.porTermo(CadastroGeral.class, search, searchFields, null, pageable)
			.toBuilder()
			.grupoAdicional(new GrupoTermo(idPessoa.toString(), camposPessoa))
			.build();

		CadastroSearchResult<CadastroGeral> resultado = hibernateSearchService
			.searchComFallback(criteria, query, hibernateSearchQueryFields, facets);

		return geraCadastroGeralSearchDTO(resultado, hibernateSearchQueryFields, facets);
	}

	/**
	 * Turns search results into a page of address DTOs, filling the overdue flag for each
	 * registration.
	 */
	private CadastroGeralSearchDTO geraCadastroGeralSearchDTO(
			CadastroSearchResult<CadastroGeral> resultado,
			HibernateSearchParams hibernateSearchParams,
			List<SelectedFacetDTO> selectedFacetsDTO) {
		CadastroGeralSearchDTO dto = new CadastroGeralSearchDTO();

		dto.setFacets(resultado.getFacets());

		List<EnderecoCadastroGeralDTO> enderecosCadastroGeralDTO = resultado.getEntidades().stream()
				.map(cadastroGeral -> {
					EnderecoCadastroGeralDTO enderecoCadastroGeralDTO = cadastroGeral.toEnderecoCadastroGeralDTO();
					// One overdue-debt lookup runs per registration on the page, so the cost grows
					// with page size.
					enderecoCadastroGeralDTO.setVencido(cadastroGeralService.hasDebitoVencido(enderecoCadastroGeralDTO.getIdCadastro()));
					return enderecoCadastroGeralDTO;
				})
				.collect(Collectors.toList());

		// The total comes from the search result, not the list size, so paging reflects all
		// matches.
		dto.setCadastros(new PageImpl<>(enderecosCadastroGeralDTO, hibernateSearchParams.getPageable(), resultado.getTotal()));

		return dto;
	}

	/** Tipo de cadastro do facet selecionado, usado para limitar o fallback ao tipo certo. */
	private TipoCadastro tipoCadastroDoFacet(List<SelectedFacetDTO> facets) {
		return facets.stream()
			.filter(facet -> FacetCadastroGeral.TIPO_CADASTRO.getName().equals(facet.getFacetName()))
			.map(SelectedFacetDTO::getFacetValue)
			.map(this::tipoCadastroPorDescricao)
			.filter(Objects::nonNull)
			.findFirst()
			.orElse(null);
	}

	/**
	 * Exact, case-sensitive comparison with each enum description; unmatched text gives null
	 * rather than an error.
	 */
	private TipoCadastro tipoCadastroPorDescricao(String descricao) {
		for (TipoCadastro tipo : TipoCadastro.values()) {
			if (tipo.getDescricao().equals(descricao)) {
				return tipo;
			}
		}
		return null;
	}

	/**
	 * Generates the debt statement PDF: gathers grouped parcels, formats each registration number,
	 * fills report parameters, picks the summary or detailed report file and exports, deleting
	 * temporary files in every case.
	 */
	public byte[] imprimirExtratoDebitos(FiltroExtratoDebitoDTO filtro) throws IOException {
		// With the all-registrations option, the first registration in the filter stands for the
		// person, and the list is replaced by all of that person's registrations before loading,
		// so the list must not be empty.
		if (filtro.getTodosCadastros()) {
			filtro.setCadastros(cadastroGeralService
					.findCadastrosPessoa(filtro.getCadastros().get(0))
			);
		}

		List<ExtratoDebitoDTO> parcelasAgrupadas = getExtratoDetalhadoParaImpressao(filtro);
		// formatando a inscrição cadastral
		ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();
		// Each parcel gets its registration number formatted with the configured mask from its six
		// components.
		parcelasAgrupadas.forEach(parcela -> parcela.setInscricaoCadastralComMascara(
			configuracaoInscricaoCadastral.formatarInscricaoCadastral(
				parcela.getQuadricula(),
				parcela.getDistrito(),
				parcela.getSetor(),
				parcela.getQuadra(),
				parcela.getLoteInscricaoCadastral(),
				parcela.getUnidade()
			)
		));
		DatasetLoader<ExtratoDebitoDTO> mainDatasetLoader = DatasetLoaders.fromRecords(parcelasAgrupadas, ExtratoDebitoDTO.class);
		// The real-estate and business flags are true only when exactly one registration is
		// printed and it is of that type; several registrations turn both off.
		boolean tipoImpressaoImobiliario = filtro.getCadastros().size() == 1 && TipoCadastro.IMOBILIARIO.equals(filtro.getCadastros().get(0).getTipoCadastro());
		boolean tipoImpressaoMobiliario = filtro.getCadastros().size() == 1 && TipoCadastro.MOBILIARIO.equals(filtro.getCadastros().get(0).getTipoCadastro());
		// Origin debts are extracted before the datasource is built because they are passed as a
		// JSON stream parameter.
		List<ContratoDebitoOrigemDTO> debitosOrigemParcelamento = extrairDebitosOrigemParcelamento(parcelasAgrupadas);

		// Without a reference date the report header shows today, matching the default date of the
		// additions calculation.
		LocalDate dataReferencia = Optional.ofNullable(filtro.getDataReferencia()).orElse(LocalDate.now());
		ReportDatasource datasource = ReportDatasource.builder()
			.add("main", mainDatasetLoader)
			.params(extratoDebitoParamLoader)
			.param(Param.of("USUARIO", SecurityUtils.getUserAise()))
			.param(Param.of("IMOBILIARIO", tipoImpressaoImobiliario))
			.param(Param.of("MOBILIARIO", tipoImpressaoMobiliario))
			.param(Param.of("PDataReferencia", DateUtils.localDateToStringFormatoBrasileiro(dataReferencia)))
			.param(Param.of("FILTRO", filtro.buildDescricaoFiltro()))
			.param(Param.of("TIPO_EXTRATO", getSiglaTipoExtrato(filtro)))
			.param(Param.of("PPossuiDebitosOrigemParcelamento", !debitosOrigemParcelamento.isEmpty()))
			.param(Param.of("PDebitosOrigemParcelamento", new ByteArrayInputStream(objectMapper.writeValueAsBytes(debitosOrigemParcelamento))))
			.build();

		// O filtro detalhado usa o relatório que lista os débitos de origem dos parcelamentos.
		TipoArquivoJasper tipoArquivoJasper = filtro.isDetalhado()
				? TipoArquivoJasper.EXTRATO_DEBITOS_DETALHADO
				: TipoArquivoJasper.EXTRATO_DEBITOS;

		// The file path is built from the report type and this result; when the result is not null
		// the file written for it is deleted after export.
		ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(tipoArquivoJasper);

		String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, tipoArquivoJasper.getNomeInternoComExtensaoJasper());
		// Must run after the main file path is known, because the sub-report is placed next to
		// that file.
		Path subrelatorioDebitosOrigemTemp = resolverSubrelatorioDebitosOrigemParaArquivoCustomizado(arquivoJasper, tipoArquivoJasper, filePath);

		byte[] pdf;
		try {
			pdf = EloReportFactory.jasper()
			.reportFile(new ReportFileResolverFactory("").fromFile(filePath))
			.setReportDatasource(datasource)
			.setObjectMapper(objectMapper)
			.build()
			.exportToPdf();
		} finally {
		// Remove o arquivo do relatório customizado e os arquivos temporários do subrelatório.
		if (Objects.nonNull(arquivoJasper)) {
			// Cleanup runs in finally, so the files are removed even when export throws; the PDF
			// is only returned on success.
			Files.deleteIfExists(Paths.get(filePath));
		}
		removerArquivosTemporariosSubrelatorioDebitosOrigem(subrelatorioDebitosOrigemTemp);
		}

		return pdf;
	}

	public String getSiglaTipoExtrato(FiltroExtratoDebitoDTO filtro) {
		return Optional.ofNullable(filtro.getFiltroCard()).map(TipoExtratoDebitoEnum::getSiglaTipoExtrato)
			.orElse(TipoExtratoDebitoEnum.TODOS.getSiglaTipoExtrato());
	}

	/**
	 * Para o relatório detalhado customizado, disponibiliza o subrelatório
	 * {@code debitos-origem-parcelamento.jrxml} junto ao arquivo principal e retorna
	 * o caminho para limpeza posterior. Nos demais casos retorna null.
	 */
	Path resolverSubrelatorioDebitosOrigemParaArquivoCustomizado(ArquivoJasper arquivoJasper,
			TipoArquivoJasper tipoArquivoJasper, String filePath) throws IOException {
		// Only the detailed report uses the origin-debt sub-report, and only a non-null file
		// record needs it copied next to the main file; in every other case null tells the cleanup
		// method there is nothing to remove.
		if (!Objects.isNull(arquivoJasper)
				&& TipoArquivoJasper.EXTRATO_DEBITOS_DETALHADO.equals(tipoArquivoJasper)) {
			return JasperUtils.disponibilizarSubrelatorioParaArquivoCustomizado(
					NOME_ARQUIVO_SUBRELATORIO_DEBITOS_ORIGEM_PARCELAMENTO,
					filePath);
		}
		return null;
	}

	/**
	 * Remove do disco o {@code .jrxml} disponibilizado por
	 * {@link #resolverSubrelatorioDebitosOrigemParaArquivoCustomizado} e o
	 * {@code .jasper} correspondente. Não faz nada quando o path é null.
	 */
	void removerArquivosTemporariosSubrelatorioDebitosOrigem(Path subrelatorioDebitosOrigemTemp)
			throws IOException {
		if (Objects.isNull(subrelatorioDebitosOrigemTemp)) {
			return;
		}
		// Both the source .jrxml and the compiled .jasper beside it are removed; deleteIfExists
		// lets this run even if compilation never produced the .jasper.
		Files.deleteIfExists(subrelatorioDebitosOrigemTemp);
		Files.deleteIfExists(subrelatorioDebitosOrigemTemp.resolveSibling(
				NOME_ARQUIVO_SUBRELATORIO_DEBITOS_ORIGEM_PARCELAMENTO.replace(".jrxml", ".jasper")));
	}

	/**
	 * Flattens the origin debts of every distinct installment agreement into report rows tagged
	 * with the agreement number and year.
	 */
	List<ContratoDebitoOrigemDTO> extrairDebitosOrigemParcelamento(
			List<ExtratoDebitoDTO> parcelasAgrupadas) {
		// toMap with a keep-first merge dedupes parcels of the same agreement, and LinkedHashMap
		// keeps the agreements in the order they appear in the statement.
		return parcelasAgrupadas.stream()
				.filter(ExtratoDebitoDTO::possuiContratoParcelamento)
				.collect(Collectors.toMap(
						ExtratoDebitoDTO::getIdParcelamento,
						parcela -> parcela,
						(primeira, duplicada) -> primeira,
						LinkedHashMap::new))
				.values()
				.stream()
				.flatMap(parcela -> parcela.getDebitosOrigem().stream()
						.sorted(Comparator
								.comparing(ParcelamentoDebitoDTO::getExercicio)
								.thenComparing(ParcelamentoDebitoDTO::getTipoCadastro,
										Comparator.nullsLast(Comparator.naturalOrder()))
								.thenComparing(ParcelamentoDebitoDTO::getCadastroGeral,
										Comparator.nullsLast(Comparator.naturalOrder()))
								.thenComparing(ParcelamentoDebitoDTO::getGuiaRecolhimento,
										Comparator.nullsLast(Comparator.naturalOrder()))
								.thenComparing(ParcelamentoDebitoDTO::getSubDivida,
										Comparator.nullsLast(Comparator.naturalOrder())))
						.map(debitoOrigem -> new ContratoDebitoOrigemDTO(
								parcela.getNumeroContrato(),
								parcela.getAnoContrato(),
								debitoOrigem.getTipoCadastro(),
								debitoOrigem.getCadastroGeral(),
								debitoOrigem.getExercicio(),
								debitoOrigem.getGuiaRecolhimento(),
								debitoOrigem.getSubDivida(),
								debitoOrigem.getDescricaoDivida(),
								debitoOrigem.getValor())))
				.collect(Collectors.toList());
	}

	/**
	 * True when the registration has an active petition document.
	 */
	public AtendimentoPeticaoDashDTO consultaPeticaoAtivo(Long tipoCadastro, Long cadastroGeral) {
		return new AtendimentoPeticaoDashDTO(
				documentoRepository.existsDocumentoPeticaoAtivoByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
	}

	public AtendimentoPagamentoDashDTO getInfoPagamentos(Long tipoCadastro, Long cadastroGeral) {
		FiltroPagamentoDTO filtroPagamentoDTO = new FiltroPagamentoDTO();
		// The payment filter takes identifiers as strings, so the numeric ids are converted here.
		filtroPagamentoDTO.setTipoCadastro(String.valueOf(tipoCadastro));
		filtroPagamentoDTO.setCadastroGeral(String.valueOf(cadastroGeral));
		filtroPagamentoDTO.setSomenteDuplicados(Boolean.TRUE);

		// Only the existence of a duplicated payment matters; the list itself is discarded.
		boolean pagamentosDuplicados = !pagamentoService.searchPagamentos(filtroPagamentoDTO).isEmpty();

		return new AtendimentoPagamentoDashDTO(pagamentosDuplicados);
	}

	/**
	 * Read on every call, so a parameter change affects the next search without a restart.
	 */
	private Boolean consideraContratoSocial() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONSIDERA_CONTRATO_SOCIAL_ATENDIMENTO);
	}
}
