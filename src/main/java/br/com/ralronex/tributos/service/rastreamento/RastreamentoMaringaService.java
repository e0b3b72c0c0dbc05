/*
 * Builds debt-tracking results for cadastros and taxpayers, and prints them as a PDF report.
 * porCadastro and porContribuinte load owners through RastreamentoMaringaRepository and group them
 * into cadastros. handleSituacoesAndGetCadastros then attaches debits, derives a certificate type
 * from overdue and upcoming debits, and fills the cadastro situation text plus an external
 * situation fetched over HTTP from the URL_SGO parameter, which may override that certificate
 * type. Feature flags are read from ParametroGeralService on each use rather than stored.
 * imprimirRastreamento turns already-built cadastros into print rows, optionally recomputing
 * overdue debits with surcharges and collapsing them per parcel before the Jasper export.
 */
package br.com.ralronex.tributos.service.rastreamento;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CONSIDERA_AVULSO_RASTREAMENTO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CONSIDERA_CNPJ_RAIZ_RASTREAMENTO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CONSIDERA_CONTENCIOSO_CND;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.EMITE_CERTIDAO_CAD_MOBILIARIO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.URL_SGO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.VERIFICA_SOCIO_RASTREAMENTO;
import static br.com.ralronex.tributos.domain.TipoCadastro.IMOBILIARIO;
import static br.com.ralronex.tributos.domain.TipoCadastro.MOBILIARIO;
import static br.com.ralronex.tributos.domain.TipoCertidaoDebitos.NEGATIVA;
import static br.com.ralronex.tributos.domain.TipoCertidaoDebitos.POSITIVA;
import static br.com.ralronex.tributos.domain.TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
import static br.com.ralronex.tributos.enums.TipoArquivoJasper.RASTREAMENTO_DEBITOS_DETALHADO;
import static br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum.PDF;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.toSet;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoConsultaDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;
import br.com.ralronex.tributos.dto.RastreamentoProprietarioDTO;
import br.com.ralronex.tributos.dto.SituacaoCadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.SituacaoCadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.rastreamento.RastreamentoCadastroImpressaoDTO;
import br.com.ralronex.tributos.enums.TipoSituacaoDebitoFintel;
import br.com.ralronex.tributos.report.loader.RastreamentoCadastralParamLoader;
import br.com.ralronex.tributos.repository.FeriadoRepository;
import br.com.ralronex.tributos.repository.RastreamentoMaringaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.PessoaNotFoundException;
import br.com.ralronex.tributos.service.exception.RastreamentoException;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Spring bean registered under the qualifier rastreamentoMaringa, so callers choose this
 * implementation of RastreamentoServiceInterface by that name; Lombok generates the constructor
 * that injects every final field.
 */
@Service
@RequiredArgsConstructor
@Qualifier("rastreamentoMaringa")
public class RastreamentoMaringaService implements RastreamentoServiceInterface {

  private static final Logger LOGGER = LoggerFactory.getLogger(RastreamentoMaringaService.class);

  private final CadastroGeralService cadastroGeralService;
  private final PessoaService pessoaService;
  private final RastreamentoMaringaRepository rastreamentoMaringaRepository;
  private final ParametroGeralService parametroGeralService;
  private final DiaUtilService diaUtilService;
  /**
   * Used only for the GET request to the configured URL_SGO service in getSituacaoFintel.
   */
  private final RestTemplate restTemplate;
  private final RastreamentoCadastralParamLoader rastreamentoCadastralParamLoader;
  private final ReportFileResolverFactory reportFileResolverFactory;
  private final ObjectMapper objectMapper;
  /**
   * Holidays are loaded in full once per tracking or print call and passed down, so each debit's
   * due date can be adjusted by diaUtilService without reloading them.
   */
  private final FeriadoRepository feriadoRepository;
  private final CalculoAcrescimoService calculoAcrescimoService;
  private final FormaPagamentoService formaPagamentoService;
  private final ContextService contextService;
  private final ArquivoJasperService arquivoJasperService;

  /**
   * The print rows from getRastreamentoCadastroImpressaoDTOS become the "main" dataset. Report
   * parameters come from rastreamentoCadastralParamLoader plus USUARIO with the logged user. The
   * Jasper file stored for RASTREAMENTO_DEBITOS_DETALHADO is used, with its file name resolved by
   * JasperUtils from that record and the internal default name. The same template serves both
   * detailed and plain output; only the rows differ.
   */
  @Override
  public byte[] imprimirRastreamento(List<RastreamentoCadastroDTO> rastreamentos, Boolean isDetalhado) throws IOException {
    List<RastreamentoCadastroImpressaoDTO> rastreamentoCadastroImpressaoDTOS = getRastreamentoCadastroImpressaoDTOS(rastreamentos, isDetalhado);
    DatasetLoader<RastreamentoCadastroImpressaoDTO> mainDatasetLoader = DatasetLoaders.fromRecords(rastreamentoCadastroImpressaoDTOS, RastreamentoCadastroImpressaoDTO.class);
    ReportDatasource datasource = ReportDatasource.builder()
                                                  .add("main", mainDatasetLoader)
                                                  .params(rastreamentoCadastralParamLoader)
                                                  .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
                                                  .build();
    final ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(RASTREAMENTO_DEBITOS_DETALHADO);
    final String fileName = JasperUtils.getDefaultOrCustomJasperFileName(arquivoJasper, RASTREAMENTO_DEBITOS_DETALHADO.getNomeInternoComExtensaoJasper());
    return JasperUtils.builderExportacaoReport(arquivoJasper, fileName, datasource, PDF, objectMapper, reportFileResolverFactory);

  }
  /**
   * Maps each cadastro to a print row. Overdue debits are reloaded and attached only when
   * isDetalhado is Boolean.TRUE; null counts as false. In both cases the rows are sorted in place
   * at the end.
   */
  public List<RastreamentoCadastroImpressaoDTO> getRastreamentoCadastroImpressaoDTOS(List<RastreamentoCadastroDTO> rastreamentos, Boolean isDetalhado) {
    List<RastreamentoCadastroImpressaoDTO> cadastrosImpressao = rastreamentos.stream()
        .map(RastreamentoCadastroImpressaoDTO::toRastreamentoCadastroImpressaoDTO)
        .collect(Collectors.toList());

    if(Boolean.TRUE.equals(isDetalhado)) {
        List<Feriado> feriados = feriadoRepository.findAll();
        // The default payment form of the current exercise feeds the surcharge calculation below.
        // Every overdue debit uses that same form and today's date.
        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual()));
        Set<Long> idsCadastros = cadastrosImpressao.stream()
            .map(RastreamentoCadastroImpressaoDTO::getId)
            .collect(Collectors.toSet());

        // Debits for all printed cadastros come from one repository call and are then narrowed
        // twice: first to those open for collection, then to those checkDebitoRastreamentoVencido
        // calls overdue. That check also rewrites each debit's due date and fills a missing
        // single-quota due date with January 1 of the current year.
        List<RastreamentoDebitoDTO> debitosRastreamento = rastreamentoMaringaRepository.loadDebitosRastreamento(idsCadastros).stream().toList();
        LOGGER.trace("getRastreamentoCadastroImpressaoDTOS - Encontrou {} débitos/parcelas/receitas", debitosRastreamento.size());
        List<RastreamentoDebitoDTO> debitosRastreamentoAbertosPraCobranca = debitosRastreamento.stream().filter(RastreamentoDebitoDTO::isAbertoPraCobranca).toList();
        LOGGER.trace("getRastreamentoCadastroImpressaoDTOS - Filtrou {} débitos/parcelas/receitas abertos para cobrança", debitosRastreamentoAbertosPraCobranca.size());
        List<RastreamentoDebitoDTO> debitosRastreamentoVencidos = debitosRastreamentoAbertosPraCobranca.stream().filter(rastreamentoDebitoDTO -> checkDebitoRastreamentoVencido(rastreamentoDebitoDTO, feriados)).toList();
        LOGGER.trace("getRastreamentoCadastroImpressaoDTOS - Filtros {} débitos/parcelas/receitas vencidos", debitosRastreamentoVencidos.size());

        List<AcrescimoDTO> dados = debitosRastreamentoVencidos.stream().map(debito -> AcrescimoDTO.of(debito, formaPagamentoPadrao.getId(), LocalDate.now())).toList();
        // Surcharge totals are keyed by debit-parcel id; Collectors.toMap throws
        // IllegalStateException if the calculation returns the same id twice.
        Map<Long, BigDecimal> valores = calculoAcrescimoService.calculaAcrescimos(dados)
            .stream().collect(Collectors.toMap(AcrescimoDTO::getIdDebitoParcelaTributo, AcrescimoDTO::getValorTotal));
        LOGGER.trace("getRastreamentoCadastroImpressaoDTOS - Finalizou o cálculo de acréscimos");

        // Each debit's value is replaced by its surcharged total before grouping, so the parcel
        // sums and the cadastro total below are surcharged amounts.
        debitosRastreamentoVencidos.forEach(debito -> debito.setValor(valores.get(debito.getIdDebitoParcelaTributo())));

        // Only cadastros with at least one overdue debit appear as keys here; the others keep the
        // debitosVencidos and total that the mapping step gave them.
        Map<Long, List<RastreamentoDebitoDTO>> debitosRastreamentoPorCadastro = debitosRastreamentoVencidos.stream()
            .collect(Collectors.groupingBy(RastreamentoDebitoDTO::getIdCadastro));

        debitosRastreamentoPorCadastro.forEach((idCadastro, debitos) -> cadastrosImpressao.stream()
                .filter(cadastro -> cadastro.getId().equals(idCadastro))
                .findFirst()
                .ifPresent(cadastro -> {
                    // Debits with the same composite key collapse into one row whose value is
                    // their sum. For example, two overdue debits of one parcel under different
                    // dívidas, worth 100.00 and 50.00 after surcharges, give one row of 150.00,
                    // and the cadastro total adds that 150.00 to its other rows.
                    List<RastreamentoDebitoDTO> debitosAgrupadosPorParcela = mapearListaChaveValorToList(agrupaListaPorHashDaChaveDoDebito(debitos));
                    cadastro.setDebitosVencidos(debitosAgrupadosPorParcela);
                    cadastro.setTotalValorDebitos(debitosAgrupadosPorParcela.stream()
                        .map(RastreamentoDebitoDTO::getValor)
                        .reduce(BigDecimal.ZERO, BigDecimal::add));
                }));
    }

    // Comparator.comparing needs non-null values for the cadastro type and cadastro geral; a null
    // throws NullPointerException during the sort.
    cadastrosImpressao.sort(Comparator.comparing(RastreamentoCadastroImpressaoDTO::getTipoCadastro)
        .thenComparing(RastreamentoCadastroImpressaoDTO::getCadastroGeral));
    return cadastrosImpressao;
  }

  /**
   * Groups debits by getChaveComposta. Because the key is a List, two debits land in one group
   * when List.equals finds every field equal, position by position.
   */
  public Map<List<Object>, List<RastreamentoDebitoDTO>> agrupaListaPorHashDaChaveDoDebito(List<RastreamentoDebitoDTO> list) {
      return list.stream()
              .collect(Collectors.groupingBy(this::getChaveComposta));
  }

  /**
   * Builds one row from a group that groupingBy never leaves empty. The dívida, due dates,
   * administrative appeal and installment flags are copied from the group's first debit only, so
   * the row shows that debit's values; only the value is summed over the whole group, starting
   * from zero.
   */
  private RastreamentoDebitoDTO mapearListaParaDTOAgrupado(List<RastreamentoDebitoDTO> rastreamentoDebitoDTOList) {
      RastreamentoDebitoDTO debitoBase = rastreamentoDebitoDTOList.getFirst();  // Assume que todos têm os mesmos valores chave
      BigDecimal valorTotal = rastreamentoDebitoDTOList.stream()
              .map(RastreamentoDebitoDTO::getValor)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      RastreamentoDebitoDTO rastreamentoDebitoDTO = new RastreamentoDebitoDTO();

      rastreamentoDebitoDTO.setEntidade(debitoBase.getEntidade());
      rastreamentoDebitoDTO.setExercicio(debitoBase.getExercicio());
      rastreamentoDebitoDTO.setTipoCadastro(debitoBase.getTipoCadastro());
      rastreamentoDebitoDTO.setCadastroGeral(debitoBase.getCadastroGeral());
      rastreamentoDebitoDTO.setDivida(debitoBase.getDivida());
      rastreamentoDebitoDTO.setSubDivida(debitoBase.getSubDivida());
      rastreamentoDebitoDTO.setParcela(debitoBase.getParcela());
      rastreamentoDebitoDTO.setDataVencimento(debitoBase.getDataVencimento());
      rastreamentoDebitoDTO.setDataVencimentoCotaUnica(debitoBase.getDataVencimentoCotaUnica());
      rastreamentoDebitoDTO.setRecursoAdministrativo(debitoBase.getRecursoAdministrativo());
      rastreamentoDebitoDTO.setParcelado(debitoBase.getParcelado());
      rastreamentoDebitoDTO.setReparcelado(debitoBase.getReparcelado());
      rastreamentoDebitoDTO.setValor(valorTotal);

      return rastreamentoDebitoDTO;
  }


  /**
   * Turns each group into one summed row and orders the rows by exercise, cadastro type, cadastro
   * geral, dívida and parcela, ignoring the map's own iteration order.
   */
  public List<RastreamentoDebitoDTO> mapearListaChaveValorToList(Map<List<Object>, List<RastreamentoDebitoDTO>> list) {
      return list.values().stream()
              .map(this::mapearListaParaDTOAgrupado)
            .sorted(Comparator.comparing(RastreamentoDebitoDTO::getExercicio)
                .thenComparing(RastreamentoDebitoDTO::getTipoCadastro)
                .thenComparing(RastreamentoDebitoDTO::getCadastroGeral)
                .thenComparing(RastreamentoDebitoDTO::getDivida)
                .thenComparing(RastreamentoDebitoDTO::getParcela)
            ) 
              .collect(Collectors.toList());
  }

  /**
   * Debits that share entity, exercise, cadastro type, cadastro geral, subdívida and parcela get
   * the same key, so they collapse into one printed row. Dívida and the due dates are not part of
   * the key. The key is the list of these fields, so distinct debits never share it.
   */
  public List<Object> getChaveComposta(RastreamentoDebitoDTO rastreamentoDebitoDTO) {
      return Arrays.asList(
              rastreamentoDebitoDTO.getEntidade(),
              rastreamentoDebitoDTO.getExercicio(),
              rastreamentoDebitoDTO.getTipoCadastro(),
              rastreamentoDebitoDTO.getCadastroGeral(),
              rastreamentoDebitoDTO.getSubDivida(),
              rastreamentoDebitoDTO.getParcela()
      );
  }

  /**
   * Overload that wraps the id in a query with only idCadastro set; the avulso flag is filled
   * later from its parameter.
   */
  @Override
  public Set<RastreamentoCadastroDTO> porCadastro(Long id) {
    RastreamentoConsultaDTO rastreamentoConsultaDTO = RastreamentoConsultaDTO.builder()
        .idCadastro(id)
        .build();

    return porCadastro(rastreamentoConsultaDTO);
  }

  /**
   * Throws CadastroNaoEncontradoException when the id finds no cadastro. Throws
   * RastreamentoException when the cadastro is mobiliário while EMITE_CERTIDAO_CAD_MOBILIARIO is
   * off. Otherwise it overwrites the query's avulso flag with the parameter value. Unlike
   * porContribuinte, it adds no partners and does not filter inactive companies. A LinkedHashSet
   * keeps the sort by type and cadastro geral.
   */
  @Override
  public Set<RastreamentoCadastroDTO> porCadastro(RastreamentoConsultaDTO param) {
    validarCadastro(cadastroGeralService.findOne(param.getIdCadastro()));
    param.setConsideraCadastroAvulso(consideraCadastroAvulso());

    List<RastreamentoProprietarioDTO> proprietarios = rastreamentoMaringaRepository.loadRastreamento(param);
    Set<RastreamentoCadastroDTO> cadastros = RastreamentoCadastroDTO.agruparPorCadastro(proprietarios);
    return handleSituacoesAndGetCadastros(cadastros).stream()
        .sorted(Comparator.comparing(RastreamentoCadastroDTO::getTipoCadastro)
            .thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Overload that queries by the taxpayer id alone.
   */
  @Override
  public Set<RastreamentoCadastroDTO> porContribuinte(Long id) {
    RastreamentoConsultaDTO rastreamentoConsultaDTO = RastreamentoConsultaDTO.builder()
        .idContribuinte(id)
        .build();

    return porContribuinte(rastreamentoConsultaDTO);
  }

  /**
   * Resolves the person first and throws PessoaNotFoundException if none is found. The person's
   * CPF/CNPJ, the root-CNPJ flag and the avulso flag are written into the caller's query object
   * before loading, and the partner queries below copy both flags from it.
   */
  @Override
  public Set<RastreamentoCadastroDTO> porContribuinte(RastreamentoConsultaDTO param) {
    Pessoa pessoa = pessoaService.findById(param.getIdContribuinte())
        .orElseThrow(PessoaNotFoundException::new);

    param.setCpfCnpj(pessoa.getCnpjCpf());
    param.setConsideraCnpjRaiz(consideraCnpjRaiz());
    param.setConsideraCadastroAvulso(consideraCadastroAvulso());
    List<RastreamentoProprietarioDTO> proprietarios = rastreamentoMaringaRepository.loadRastreamento(param);
    Set<RastreamentoCadastroDTO> cadastros = RastreamentoCadastroDTO.agruparPorCadastro(proprietarios);

    // With VERIFICA_SOCIO_RASTREAMENTO on, each cadastro gets its partner owners appended. Each
    // partner carries the other cadastros found under its own CPF/CNPJ, minus the cadastro being
    // processed; for example, a partner owning cadastros 10 and 11, listed under cadastro 10, gets
    // only 11 as linked. This makes one repository call per partner per cadastro.
    Boolean consideraSocios = consideraSocios();
    if(Boolean.TRUE.equals(consideraSocios)) {
      cadastros.forEach(cadastro -> {
        List<RastreamentoProprietarioDTO> socios = rastreamentoMaringaRepository.buscaProprietariosSocios(cadastro.getId());
        socios.forEach(socio -> {
          RastreamentoConsultaDTO socioParam = RastreamentoConsultaDTO.builder()
              .cpfCnpj(socio.getCpfCnpj())
              .consideraCnpjRaiz(param.getConsideraCnpjRaiz())
              .consideraCadastroAvulso(param.getConsideraCadastroAvulso())
              .build();
          Set<RastreamentoCadastroDTO> cadastrosSocios = rastreamentoMaringaRepository.loadRastreamentoCadastrosSocios(socioParam);
          socio.setCadastrosVinculados(cadastrosSocios.stream()
              .filter(cadastroSocios -> !cadastroSocios.getId().equals(cadastro.getId()))
              .toList());
        });
        // Appends to the cadastro's existing owner list, so that list must be mutable.
        cadastro.getProprietarios().addAll(socios);
      });

      // Cadastros that the partner loader returns for the taxpayer's own query join the same set;
      // duplicates merge according to RastreamentoCadastroDTO equality.
      cadastros.addAll(rastreamentoMaringaRepository.loadRastreamentoCadastrosSocios(param));
    }

    // Situations are computed only after the partner links exist, because
    // handleSituacoesAndGetCadastros also loads and evaluates debits of linked cadastros.
    return getListCadastros(cadastros, param.getSomenteEmpresasAtivas()).stream()
        .sorted(Comparator.comparing(RastreamentoCadastroDTO::getTipoCadastro)
            .thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Fills situations through handleSituacoesAndGetCadastros, then removes inactive cadastros from
   * that returned set only when somenteEmpresasAtivas is Boolean.TRUE.
   */
  public Set<RastreamentoCadastroDTO> getListCadastros(Set<RastreamentoCadastroDTO> cadastros, Boolean somenteEmpresasAtivas) {
    Set<RastreamentoCadastroDTO> cadastrosList = handleSituacoesAndGetCadastros(cadastros);
    if(Boolean.TRUE.equals(somenteEmpresasAtivas)) {
      cadastrosList.removeIf(RastreamentoCadastroDTO::isCadastroInativo);
    }
    return Optional.ofNullable(cadastrosList).orElse(Collections.emptySet());
  }

  /**
   * Returns at once on empty input, so no debits, holidays or parameters are loaded. Otherwise the
   * data shared by all cadastros is loaded once: the contencioso flag, the holidays, the debits of
   * the cadastros and of their partners' linked cadastros, and a per-call map caching external
   * situations by CPF/CNPJ. The input set is updated in place and returned.
   */
  private Set<RastreamentoCadastroDTO> handleSituacoesAndGetCadastros(Set<RastreamentoCadastroDTO> cadastros) {
    if(cadastros.isEmpty()) {
      return Collections.emptySet();
    }

    Boolean parametroConsideraContencioso = consideraContencioso();
    Map<String, String> cnpjsConsultadosFintel = new HashMap<>();
    List<Feriado> feriados = feriadoRepository.findAll();
    Map<Long, List<RastreamentoDebitoDTO>> debitosPorCadastro = getDebitosAgrupadosPorCadastros(cadastros);
    Map<Long, List<RastreamentoDebitoDTO>> debitosPorCadastroSocios = getDebitosAgrupadosPorCadastrosSocios(cadastros);

    // Every cadastro id is a key in debitosPorCadastro, even without debits, so each cadastro
    // reaches handleSituacoesCadastros; one with an empty list gets certificate type NEGATIVA
    // before the external override.
    debitosPorCadastro.forEach((idCadastro, debitos) -> cadastros.stream()
        .filter(cadastro -> cadastro.getId().equals(idCadastro))
        .findFirst()
        .ifPresent(cadastro -> handleSituacoesCadastros(cadastros, debitos, cadastro, parametroConsideraContencioso, feriados, cnpjsConsultadosFintel, debitosPorCadastroSocios))
    );

    return cadastros;
  }

  /**
   * Order matters here. Debits must be set before calculaSituacaoDebitos, and
   * getTipoCertidaoDebitoFintel reads the certificate type and the external situation set just
   * before it. The partner block repeats these steps for linked cadastros inside every main
   * cadastro's call, so linked cadastros are recomputed once per main cadastro processed.
   */
  private void handleSituacoesCadastros(Set<RastreamentoCadastroDTO> cadastros, List<RastreamentoDebitoDTO> debitos, RastreamentoCadastroDTO cadastro, Boolean parametroConsideraContencioso, List<Feriado> feriados, Map<String, String> cnpjsConsultadosFintel, Map<Long, List<RastreamentoDebitoDTO>> debitosPorCadastroSocios) {
    cadastro.setDebitos(debitos);
    calculaSituacaoDebitos(cadastro, parametroConsideraContencioso, feriados);
    handleSituacaoCadastro(cadastro);
    cadastro.setSituacaoSGO(getSituacaoFintel(cnpjsConsultadosFintel, cadastro));
    cadastro.setTipoCertidaoDebitos(getTipoCertidaoDebitoFintel(cadastro));

    // For each linked-cadastro id, only the first matching linked entry found across all owners of
    // all cadastros receives the debits and situations.
    debitosPorCadastroSocios.forEach((idCadastroSocio, debitosSocio) ->
        cadastros.stream()
            .filter(c -> nonNull(c.getProprietarios()))
            .flatMap(c -> c.getProprietarios().stream())
            .filter(proprietario -> nonNull(proprietario.getCadastrosVinculados()))
            .flatMap(proprietario -> proprietario.getCadastrosVinculados().stream())
            .filter(cadastroVinculado -> cadastroVinculado.getId().equals(idCadastroSocio))
            .findFirst()
            .ifPresent(cadastroSocio -> {
              cadastroSocio.setDebitos(debitosSocio);
              calculaSituacaoDebitos(cadastroSocio, parametroConsideraContencioso, feriados);
              handleSituacaoCadastro(cadastroSocio);
              cadastroSocio.setSituacaoSGO(getSituacaoFintel(cnpjsConsultadosFintel, cadastroSocio));
              cadastroSocio.setTipoCertidaoDebitos(getTipoCertidaoDebitoFintel(cadastroSocio));
            }));
  }

  @NotNull
  private Map<Long, List<RastreamentoDebitoDTO>> getDebitosAgrupadosPorCadastros(Set<RastreamentoCadastroDTO> cadastros) {
    Set<Long> idsCadastros = cadastros.stream()
        .map(RastreamentoCadastroDTO::getId)
        .collect(toSet());

    // One repository call covers all ids; putIfAbsent then adds an empty list for each id without
    // debits, so every input id is a key.
    Map<Long, List<RastreamentoDebitoDTO>> debitosPorCadastro = rastreamentoMaringaRepository.loadDebitosRastreamento(idsCadastros).stream()
        .collect(Collectors.groupingBy(RastreamentoDebitoDTO::getIdCadastro));
    idsCadastros.forEach(id -> debitosPorCadastro.putIfAbsent(id, Collections.emptyList()));

    return debitosPorCadastro;
  }

  @NotNull
  private Map<Long, List<RastreamentoDebitoDTO>> getDebitosAgrupadosPorCadastrosSocios(Set<RastreamentoCadastroDTO> cadastros) {
    Set<Long> idsCadastrosSocios = cadastros.stream()
        .filter(cadastro -> nonNull(cadastro.getProprietarios()))
        .flatMap(cadastro -> cadastro.getProprietarios().stream())
        .filter(proprietario -> nonNull(proprietario.getCadastrosVinculados()))
        .flatMap(proprietario -> proprietario.getCadastrosVinculados().stream())
        .map(RastreamentoCadastroDTO::getId)
        .collect(toSet());

    // The emptiness check avoids calling the repository with no ids; with an empty id set the
    // forEach below does nothing, so the immutable empty map is never written to.
    Map<Long, List<RastreamentoDebitoDTO>> debitosPorCadastrosSocios = idsCadastrosSocios.isEmpty() ? Collections.emptyMap() : rastreamentoMaringaRepository.loadDebitosRastreamento(idsCadastrosSocios).stream()
        .collect(Collectors.groupingBy(RastreamentoDebitoDTO::getIdCadastro));
    idsCadastrosSocios.forEach(id -> debitosPorCadastrosSocios.putIfAbsent(id, Collections.emptyList()));
    return debitosPorCadastrosSocios;
  }

  /**
   * Lets the external situation override the type computed from debits. OCORRENCIA or ISS_VENCIDO
   * forces POSITIVA. POSITIVA_NEGATIVA raises the type to POSITIVA_EFEITO_NEGATIVA unless it is
   * already POSITIVA. Any other situation, such as OK, keeps the computed type.
   */
  private TipoCertidaoDebitos getTipoCertidaoDebitoFintel(RastreamentoCadastroDTO cadastroMapeado) {
    if (getSituacoesPositivasFintel().stream().anyMatch(cadastroMapeado.getSituacaoSGO()::equals)) {
      return TipoCertidaoDebitos.POSITIVA;
    }
    if (!POSITIVA.equals(cadastroMapeado.getTipoCertidaoDebitos())
        && getSituacoesPositivasComEfeitoNegativaFintel().stream().anyMatch(cadastroMapeado.getSituacaoSGO()::equals)) {
      return TipoCertidaoDebitos.POSITIVA_EFEITO_NEGATIVA;
    }
    return cadastroMapeado.getTipoCertidaoDebitos();
  }

  /**
   * With URL_SGO empty or unset, the result is URL_NAO_CONFIGURADA whatever the cadastro type.
   * Imobiliário cadastros get OK without any request. Others are looked up by CPF/CNPJ, and the
   * shared map limits this to one successful request per distinct document within one tracking
   * call.
   */
  private String getSituacaoFintel(Map<String, String> cnpjsConsultadosFintel, RastreamentoCadastroDTO cadastroMapeado) {
    String urlSgo = consideraUrlSgo();
    if ("".equals(urlSgo) || isNull(urlSgo)) {
      return TipoSituacaoDebitoFintel.URL_NAO_CONFIGURADA.getDescricao();
    } else {
      Long tipoCadastro = cadastroMapeado.getTipoCadastro();
      if (IMOBILIARIO.getValue().equals(tipoCadastro)) {
        return TipoSituacaoDebitoFintel.OK.getDescricao();
      }
      String cpfCnpj = cadastroMapeado.getCpfCnpj();
      String situacaoFintel;
      // Cada CPF/CNPJ é consultado uma única vez por rastreamento
      if (!cnpjsConsultadosFintel.containsKey(cpfCnpj)) {
        // The request URL is the configured base, a slash, then the CPF/CNPJ.
        String urlCompleta = String.format(urlSgo.concat("/%s"), cpfCnpj);
        try {
          situacaoFintel = restTemplate
              .exchange(urlCompleta, HttpMethod.GET, HttpEntityFactory.createJsonHttpEntityWithoutEntity(), new ParameterizedTypeReference<String>() {
              }).getBody();
        } catch (Exception ex) {
          String message = String.format("Erro ao consultar a situacao na Fintel para o CNPJ %s", cpfCnpj);
          LOGGER.error("{} - {}", message, ex.getMessage(), ex);
          // A failed request returns VAZIO without storing anything in the map, so a later
          // cadastro with the same CPF/CNPJ sends the request again.
          return TipoSituacaoDebitoFintel.VAZIO.getDescricao();
        }
        // A null body is stored too, and on later reads it maps to OK.
        cnpjsConsultadosFintel.put(cpfCnpj, situacaoFintel);
      } else {
        situacaoFintel = cnpjsConsultadosFintel.get(cpfCnpj);
      }
      // Null, empty or "N" gives OK, and "Y" gives ISS_VENCIDO, for any type. For any other answer
      // a non-mobiliário cadastro gets VAZIO, while a mobiliário one gets POSITIVA_NEGATIVA for
      // "X" and OCORRENCIA otherwise. For example, "X" for a mobiliário cadastro yields
      // POSITIVA_NEGATIVA, which getTipoCertidaoDebitoFintel turns into POSITIVA_EFEITO_NEGATIVA.
      if (isNull(situacaoFintel) || "".equals(situacaoFintel) || "N".equals(situacaoFintel)) {
        return TipoSituacaoDebitoFintel.OK.getDescricao();
      } else if ("Y".equals(situacaoFintel)) {
        return TipoSituacaoDebitoFintel.ISS_VENCIDO.getDescricao();
      } else if (!MOBILIARIO.getValue().equals(tipoCadastro)) {
        return TipoSituacaoDebitoFintel.VAZIO.getDescricao();
      } else {
        return "X".equals(situacaoFintel) ? TipoSituacaoDebitoFintel.POSITIVA_NEGATIVA.getDescricao() : TipoSituacaoDebitoFintel.OCORRENCIA.getDescricao();
      }
    }
  }

  /**
   * Cadastro types other than imobiliário and mobiliário keep their situation text untouched.
   */
  private void handleSituacaoCadastro(RastreamentoCadastroDTO cadastroMapeado) {
    if (IMOBILIARIO.getValue().equals(cadastroMapeado.getTipoCadastro())) {
      handleSituacaoDescricaoImobiliario(cadastroMapeado);
    }
    if (TipoCadastro.MOBILIARIO.getValue().equals(cadastroMapeado.getTipoCadastro())) {
      handleSituacaoDescricaoMobiliario(cadastroMapeado);
    }
  }

  /**
   * Joins the situation descriptions with "/" and appends "(AVULSO)" with no space when any row is
   * an avulso person; rows "ATIVA" and "SUSPENSA" with one avulso give "ATIVA/SUSPENSA(AVULSO)".
   * encerramento becomes true if any row has "S". With no rows the situation is "OK" and
   * encerramento stays as it was.
   */
  private void handleSituacaoDescricaoMobiliario(RastreamentoCadastroDTO cadastro) {
    List<SituacaoCadastroMobiliarioDTO> situacaoMobiliario = rastreamentoMaringaRepository.loadSituacaoCadastroMobiliario(cadastro.getId());

    if (nonNull(situacaoMobiliario) && !situacaoMobiliario.isEmpty()) {
      String descricaoMobiliario = situacaoMobiliario.stream().map(SituacaoCadastroMobiliarioDTO::getSituacaoDescricao)
          .collect(Collectors.joining("/"));
      Boolean isAnyEncerrado = situacaoMobiliario.stream().anyMatch(sm -> "S".equals(sm.getEncerramento()));
      if(situacaoMobiliario.stream().anyMatch(SituacaoCadastroMobiliarioDTO::isPessoaMobiliarioAvulso)) {
        descricaoMobiliario = descricaoMobiliario.concat("(AVULSO)");
      }

      cadastro.setSituacao(descricaoMobiliario);
      cadastro.setEncerramento(isAnyEncerrado);
    } else {
      cadastro.setSituacao("OK");
    }
  }

  /**
   * Same "/" joining for imobiliário rows, with no avulso marker or closing flag; no rows give
   * "OK".
   */
  private void handleSituacaoDescricaoImobiliario(RastreamentoCadastroDTO cadastro) {
    List<SituacaoCadastroImobiliarioDTO> situacaoCadastroSegmentoDTOS = rastreamentoMaringaRepository.loadSituacaoCadastroImobiliario(cadastro.getId());

    if (nonNull(situacaoCadastroSegmentoDTOS) && !situacaoCadastroSegmentoDTOS.isEmpty()) {
      String situacao = situacaoCadastroSegmentoDTOS.stream().map(SituacaoCadastroImobiliarioDTO::getSituacaoDescricao)
          .collect(Collectors.joining("/"));
      cadastro.setSituacao(situacao);
    } else {
      cadastro.setSituacao("OK");
    }
  }

  /**
   * Any positive overdue debit gives POSITIVA. That lowers to POSITIVA_EFEITO_NEGATIVA when
   * CONSIDERA_CONTENCIOSO_CND is on and every positive debit flagged vencido has a contencioso id.
   * With no overdue debit, the absence of any positive upcoming debit gives NEGATIVA, and
   * otherwise the result is POSITIVA_EFEITO_NEGATIVA. A null list gives NEGATIVA.
   */
  private void calculaSituacaoDebitos(RastreamentoCadastroDTO cadastro, Boolean parametroConsideraContencioso, List<Feriado> feriados) {
    List<RastreamentoDebitoDTO> debitos = cadastro.getDebitos();
    if (nonNull(debitos)) {
      boolean hasValorVencido = debitos.stream().anyMatch(rastreamentoDebitoDTO -> checkDebitoRastreamentoVencido(rastreamentoDebitoDTO, feriados));
      boolean hasValorAVencer = debitos.stream().anyMatch(rastreamentoDebitoDTO -> checkDebitoRastreamentoAVencer(rastreamentoDebitoDTO, feriados));
      // This filter uses only the vencido flag, not the single-quota test inside hasValorVencido,
      // and allMatch over an empty stream is true.
      boolean todosDebitosVencidosTemContencioso = debitos.stream().filter(debito -> debito.getVencido() && BigDecimal.ZERO.compareTo(debito.getValor()) < 0)
          .map(RastreamentoDebitoDTO::getIdContencioso).allMatch(Objects::nonNull);

      if (hasValorVencido) {
        cadastro.setTipoCertidaoDebitos(POSITIVA);
        if (parametroConsideraContencioso && todosDebitosVencidosTemContencioso) {
          cadastro.setTipoCertidaoDebitos(POSITIVA_EFEITO_NEGATIVA);
        }
      } else if (!hasValorAVencer) {
        cadastro.setTipoCertidaoDebitos(NEGATIVA);
      } else {
        cadastro.setTipoCertidaoDebitos(POSITIVA_EFEITO_NEGATIVA);
      }
    } else {
      cadastro.setTipoCertidaoDebitos(NEGATIVA);
    }
  }

  /**
   * A debit counts as upcoming when its value is above zero and it is either flagged aVencer or
   * flagged vencido with isVencidoCotaUnica false. Like the overdue check, it first mutates the
   * debit: the due date goes through diaUtilService with the holidays, and a missing single-quota
   * due date becomes January 1 of the current year.
   */
  private boolean checkDebitoRastreamentoAVencer(RastreamentoDebitoDTO debito, List<Feriado> feriados) {
    debito.setDataVencimento(diaUtilService.validateDiaUtil(debito.getDataVencimento(), feriados));
    debito.setDataVencimentoCotaUnica(nonNull(debito.getDataVencimentoCotaUnica()) ?
        debito.getDataVencimentoCotaUnica() :
        LocalDate.now().with(TemporalAdjusters.firstDayOfYear()));

    return BigDecimal.ZERO.compareTo(debito.getValor()) < 0
        && (debito.getAVencer() || (debito.getVencido() && !debito.isVencidoCotaUnica()));
  }

  /**
   * Overdue means a value above zero, the vencido flag set and isVencidoCotaUnica true, so a debit
   * worth zero or less never counts. The date adjustments are written to the same object before
   * these flags are read.
   */
  private boolean checkDebitoRastreamentoVencido(RastreamentoDebitoDTO debito, List<Feriado> feriados) {
    debito.setDataVencimento(diaUtilService.validateDiaUtil(debito.getDataVencimento(), feriados));
    debito.setDataVencimentoCotaUnica(nonNull(debito.getDataVencimentoCotaUnica()) ?
        debito.getDataVencimentoCotaUnica() :
        LocalDate.now().with(TemporalAdjusters.firstDayOfYear()));

    return BigDecimal.ZERO.compareTo(debito.getValor()) < 0 && debito.getVencido() && debito.isVencidoCotaUnica();
  }

  private Boolean emiteCertidaoCadastroMobiliario() {
    return parametroGeralService.getParamValueAsBoolean(EMITE_CERTIDAO_CAD_MOBILIARIO);
  }

  /**
   * Rejects a missing cadastro, and also a mobiliário cadastro when the
   * EMITE_CERTIDAO_CAD_MOBILIARIO parameter disables certificates for that type.
   */
  private void validarCadastro(CadastroGeral cadastro) {
    if (isNull(cadastro)) {
      throw new CadastroNaoEncontradoException();
    }
    if (TipoCadastro.MOBILIARIO.equals(cadastro.getTipoCadastro()) && !emiteCertidaoCadastroMobiliario()) {
      throw RastreamentoException.tipoCadastroInvalido();
    }
  }

  /**
   * Like the other flag helpers here, this reads its parameter from ParametroGeralService at each
   * call; nothing is cached in this class.
   */
  private Boolean consideraCadastroAvulso() {
    return parametroGeralService.getParamValueAsBoolean(CONSIDERA_AVULSO_RASTREAMENTO);
  }

  private Boolean consideraCnpjRaiz() {
    return parametroGeralService.getParamValueAsBoolean(CONSIDERA_CNPJ_RAIZ_RASTREAMENTO);
  }

  private Boolean consideraSocios() {
    return parametroGeralService.getParamValueAsBoolean(VERIFICA_SOCIO_RASTREAMENTO);
  }

  private Boolean consideraContencioso() {
    return parametroGeralService.getParamValueAsBoolean(CONSIDERA_CONTENCIOSO_CND);
  }

  /**
   * URL_SGO is read as a string scoped to the tax module, and getSituacaoFintel reads it again for
   * each cadastro.
   */
  private String consideraUrlSgo() {
    return parametroGeralService.getParamValueAsString(URL_SGO, MODULO_TRIBUTARIO.getValue());
  }

  /**
   * Situations that force a POSITIVA certificate; each call builds a new immutable set.
   */
  private static Set<String> getSituacoesPositivasFintel() {
    return Set.of(TipoSituacaoDebitoFintel.OCORRENCIA.getDescricao(), TipoSituacaoDebitoFintel.ISS_VENCIDO.getDescricao());
  }

  /**
   * The one situation that turns a non-POSITIVA certificate into POSITIVA_EFEITO_NEGATIVA.
   */
  private static Set<String> getSituacoesPositivasComEfeitoNegativaFintel() {
    return Set.of(TipoSituacaoDebitoFintel.POSITIVA_NEGATIVA.getDescricao());
  }
}
