/*
 * Serves the general tax register records (CadastroGeral): lookups by type and number, by internal
 * id or by taxpayer document, the taxpayer-portal view of a record, responsible-person resolution,
 * logical deletion and restoration, and search-index upkeep and search. Most lookups go through
 * repository methods that leave out logically deleted records. The portal listings merge records
 * where the document holder is a linked responsible party with records the holder owns, turn each
 * into a CadastroGeralAcessoWebDTO, then filter by parameters or by web payment availability. The
 * searches build a Lucene query plus a database fallback criteria and hand both to
 * HibernateSearchService, which produces the result page. The class-level @Transactional runs
 * public calls through Spring's transaction proxy.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.SITUACAO_IMOBILIARIA_VISIVEL_PORTAL;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.SITUACAO_MOBILIARIA_VISIVEL_PORTAL;
import static br.com.ralronex.tributos.domain.TipoCadastro.AVULSO;
import static br.com.ralronex.tributos.domain.TipoCadastro.IMOBILIARIO;
import static br.com.ralronex.tributos.domain.TipoCadastro.MOBILIARIO;
import static br.com.ralronex.tributos.domain.TipoCadastro.RURAL;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.springframework.http.HttpStatus.BAD_REQUEST;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.MotivoExclusaoLogica;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.CadastroAvulsoRowDTO;
import br.com.ralronex.tributos.dto.CadastroGeralAcessoWebDTO;
import br.com.ralronex.tributos.dto.CadastroGeralResponsavelDTO;
import br.com.ralronex.tributos.dto.CadastroGeralResponseDTO;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.CadastroGeralRowDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.mobile.CadastroGeralMobileDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoCadastroDTO;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;
import br.com.ralronex.tributos.service.exception.CadastroExclusaoLogicaException;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriterios;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.MaskCnpjCpf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
@Transactional
public class CadastroGeralService extends CrudService<CadastroGeral, Long> {
  /**
   * Takes two %d values, the record type's numeric value and the record number, so type value 1
   * and number 42 end the message with "1-42".
   */
  private static final String RESPONSAVEL_PRINCIPAL_NOT_FOUND = "Não existe um proprietário principal para o cadastro: %d-%d";
  /**
   * Id of the MotivoExclusaoLogica that the single-argument excludeCadastroLogicamente attaches to
   * the record.
   */
  private static final Long EXCLUSAO_LOGICA = 2L;

  private final ResponsavelCadastroService responsavelCadastroService;
  private final CadastroGeralRepository cadastroGeralRepository;
  private final RegimeFiscalPeriodoService regimeFiscalPeriodoService;
  private final PessoaService pessoaService;
  private final HibernateSearchService hibernateSearchService;
  private final DebitoCotaUnicaService debitoCotaUnicaService;
  private final ParametroGeralService parametroGeralService;

  private final DebitoEmAbertoService debitoEmAbertoService;
  private final MotivoExclusaoLogicaService motivoExclusaoLogicaService;

  public CadastroGeralService(
      CadastroGeralRepository cadastroGeralRepository,
      ResponsavelCadastroService responsavelCadastroService,
      RegimeFiscalPeriodoService regimeFiscalPeriodoService,
      PessoaService pessoaService,
      HibernateSearchService hibernateSearchService,
      DebitoCotaUnicaService debitoCotaUnicaService,
      ParametroGeralService parametroGeralService,
      DebitoEmAbertoService debitoEmAbertoService,
      MotivoExclusaoLogicaService motivoExclusaoLogicaService) {
    this.cadastroGeralRepository = cadastroGeralRepository;
    this.responsavelCadastroService = responsavelCadastroService;
    this.regimeFiscalPeriodoService = regimeFiscalPeriodoService;
    this.pessoaService = pessoaService;
    this.hibernateSearchService = hibernateSearchService;
    this.debitoCotaUnicaService = debitoCotaUnicaService;
    this.parametroGeralService = parametroGeralService;
    this.debitoEmAbertoService = debitoEmAbertoService;
    this.motivoExclusaoLogicaService = motivoExclusaoLogicaService;
  }

  // Monta o filtro SQL de débitos do cadastro, incluindo os não constituídos a vencer quando o parâmetro permite
  private String mountFiltro(String columnName, String aliasDebitoParcela, Long tipoCadastro, Long cadastroGeral) {
    // Both values are Long and go in through %d, so columnName "TRIBDEBITO", type 1 and record 42
    // give " TRIBDEBITO.TIPOCADASTRO = 1 and TRIBDEBITO.CADASTROGERAL = 42 ".
    String filtroAtual = String.format(" %s.TIPOCADASTRO = %d and %s.CADASTROGERAL = %d ", columnName,
        tipoCadastro,
        columnName, cadastroGeral);

    // With the parameter on, non-constituted debts are kept only when the installment alias's due
    // date is today or later, with today's date formatted by DateUtils; constituted debts are
    // always kept.
    if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO)) {
      filtroAtual = filtroAtual
          + String.format(" and ( %s.CONSTITUIDO='S' or ( %s.CONSTITUIDO='N' and %s.DATAVENCIMENTO >= '%s'))",
              columnName, columnName, aliasDebitoParcela, DateUtils.localDateToString(LocalDate.now()));

      return filtroAtual;
    }
    // With the parameter off, only constituted debts ('S') match.
    filtroAtual = filtroAtual + String.format(" and %s.CONSTITUIDO='S' ", columnName);
    return filtroAtual;
  }

  /**
   * Matches only records whose own pessoa has the document and that are not logically deleted;
   * records where the person is only a linked responsible party are not returned here.
   */
  public List<CadastroGeral> findByPessoaCnpjCpf(String cnpjCpf) {
    return cadastroGeralRepository.findByPessoaCnpjCpfAndExclusaoLogicaFalse(cnpjCpf);
  }

  /**
   * Reverses a logical deletion: a missing id throws, and so does a record whose flag is already
   * false.
   */
  public CadastroGeral restoreCadastroGeral(Long cadastroGeralId) {
    CadastroGeral cadastroGeral = findById(cadastroGeralId)
        .orElseThrow(() -> new EloValidationException(
            String.format("Cadastro Geral %d não Encontrado!", cadastroGeralId)));

    if (!cadastroGeral.getExclusaoLogica()) {
      throw new EloValidationException("Esse cadastro já foi restaurado");
    }

    cadastroGeral.setExclusaoLogica(false);
    cadastroGeral.setDataRestauracaoLogica(LocalDate.now());
    // Reindexing goes through findById on the same id and runs before save is called.
    indexCadastroGeralById(cadastroGeralId);
    return save(cadastroGeral, null);
  }

  /**
   * Only records that are not logically deleted are found; a missing or deleted one raises
   * EloValidationException rather than returning empty.
   */
  public CadastroGeralMobileDTO getCadastroGeralResumidoMobile(TipoCadastro tipoCadastro, Long cadastroGeral) {
    Optional<CadastroGeral> cadastroGeralOptional = findByTipoCadastroAndCadastroGeral(tipoCadastro,
        cadastroGeral);

    return cadastroGeralOptional
        .map(CadastroGeralMobileDTO::from)
        .orElseThrow(
            () -> new EloValidationException(String.format("Cadastro Geral %s não encontrado.", cadastroGeral)));
  }

  /**
   * Leaves out logically deleted records; the IncluindoExclusaoLogica variant below finds them as
   * well.
   */
  public Optional<CadastroGeral> findByTipoCadastroAndCadastroGeral(
      TipoCadastro tipoCadastro,
      Long cadastroGeral) {
    return cadastroGeralRepository.findOneByTipoCadastroAndCadastroGeralAndExclusaoLogicaFalse(tipoCadastro,
        cadastroGeral);
  }

  public Optional<CadastroGeral> findByTipoCadastroAndCadastroGeralIncluindoExclusaoLogica(
      TipoCadastro tipoCadastro,
      Long cadastroGeral) {
    return cadastroGeralRepository.findOneByTipoCadastroAndCadastroGeral(tipoCadastro,
        cadastroGeral);
  }

  /**
   * Adapts a responsible-party projection, whose record type is numeric, by converting it with
   * TipoCadastro.fromValue before the normal lookup.
   */
  private Optional<CadastroGeral> findByTipoCadastroAndCadastroGeral(
      CadastroGeralResponsavelProjection projection) {
    return findByTipoCadastroAndCadastroGeral(
        TipoCadastro.fromValue(projection.getTipoCadastro()),
        projection.getCadastroGeral());
  }

  /**
   * Empty when the record is missing or logically deleted; otherwise the same DTO the portal
   * listings build.
   */
  public Optional<CadastroGeralAcessoWebDTO> getCadastro(TipoCadastro tipoCadastro, Long codigoCadastroGeral) {
    return findByTipoCadastroAndCadastroGeral(tipoCadastro, codigoCadastroGeral).map(this::preencheDTO);
  }

  /**
   * Builds the portal list for a document: linked and owned records are merged, turned into DTOs
   * and then filtered by the situation parameters.
   */
  public List<CadastroGeralAcessoWebDTO> getCadastrosByCnpjCpf(final String cnpjCpf) {
    // Both situation parameters, the real-estate one included, are read from the MAIS_ISS module.
    ParametroGeral parametroSituacoesMobiliario = parametroGeralService.findByParametroAndModulo(
        SITUACAO_MOBILIARIA_VISIVEL_PORTAL,
        ModuloEnum.MODULO_MAIS_ISS.getValue());
    ParametroGeral parametroSituacoesImobiliario = parametroGeralService.findByParametroAndModulo(
        SITUACAO_IMOBILIARIA_VISIVEL_PORTAL,
        ModuloEnum.MODULO_MAIS_ISS.getValue());

    // Each responsible link is resolved to its record; links whose record is missing or logically
    // deleted drop out at the isPresent filter.
    Set<CadastroGeral> cadastros = responsavelCadastroService.findResponsavelList(cnpjCpf)
        .stream()
        .map(this::findByTipoCadastroAndCadastroGeral)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toSet());

    // Adding owned records to the Set merges them with the linked ones, so duplicates collapse
    // according to CadastroGeral's equals; Collectors.toSet promises no order, so the final list
    // order is unspecified.
    cadastros.addAll(cadastroGeralRepository.findByPessoaCnpjCpfAndExclusaoLogicaFalse(cnpjCpf));

    List<Integer> situacoesMobiliario = getSituacoesCadastro(parametroSituacoesMobiliario);
    List<Integer> situacoesImobiliario = getSituacoesCadastro(parametroSituacoesImobiliario);

    // The DTO is built before filtering because the predicate reads the situation fields that
    // preencheDTO fills.
    return cadastros.stream()
        .map(this::preencheDTO)
        .filter(filterCadastros(situacoesMobiliario, situacoesImobiliario))
        .collect(Collectors.toList());
  }

  /**
   * When both lists are empty every record passes. A non-empty real-estate list filters
   * real-estate records by situacaoCadastro, and a non-empty business list filters business
   * records by situacao; a record with a null situation is then dropped. Any other case passes.
   * With real-estate list [1,2] and an empty business list, a real-estate record with
   * situacaoCadastro 3 is dropped, while business, rural and avulso records pass.
   */
  private Predicate<CadastroGeralAcessoWebDTO> filterCadastros(final List<Integer> situacoesMobiliario,
      final List<Integer> situacoesImobiliario) {
    return cadastro -> {
      if (situacoesMobiliario.isEmpty() && situacoesImobiliario.isEmpty()) {
        return true;
      }
      if (IMOBILIARIO.getValue().equals(cadastro.getTipoCadastro()) && !situacoesImobiliario.isEmpty()) {
        return Objects.nonNull(cadastro.getSituacaoCadastro())
            && situacoesImobiliario.contains(cadastro.getSituacaoCadastro().intValue());
      } else if (MOBILIARIO.getValue().equals(cadastro.getTipoCadastro()) && !situacoesMobiliario.isEmpty()) {
        return Objects.nonNull(cadastro.getSituacao())
            && situacoesMobiliario.contains(cadastro.getSituacao().intValue());
      }
      return true;
    };
  }

  /**
   * A null parameter or an empty value gives an empty list, which filterCadastros treats as no
   * filter.
   */
  private List<Integer> getSituacoesCadastro(ParametroGeral parametroSituacoesCadastro) {
    String valor = Optional.ofNullable(parametroSituacoesCadastro)
        .map(ParametroGeral::getValor).orElse("");

    if (StringUtils.isEmpty(valor)) {
      return Collections.emptyList();
    }
    try {
      // "1,2,3" gives [1,2,3], and a trailing comma as in "1,2," still gives [1,2] because split
      // drops trailing empty parts. " 2" with a space or an inner empty part as in "1,,2" fails
      // parseInt and is reported with the raw value.
      return Arrays.stream(valor.split(","))
          .map(Integer::parseInt).collect(Collectors.toList());
    } catch (NumberFormatException e) {
      throw new EloValidationException(String.format(
          "Não foi possível converter o valor do parâmetro, 'Situações visíveis no portal do contribuinte'. " +
              "Utilizar apenas números separados por virgula. Ex: 1,2,3. Valor Atual: %s",
          parametroSituacoesCadastro.getValor()));
    }
  }

  /**
   * Fills the common fields for any type and then the type-specific ones; rural and avulso records
   * get only the common fields.
   */
  private CadastroGeralAcessoWebDTO preencheDTO(final CadastroGeral cadastroGeral) {
    CadastroGeralAcessoWebDTO cadastroGeralAcessoWebDTO = new CadastroGeralAcessoWebDTO();
    cadastroGeralAcessoWebDTO.setIdCadastro(cadastroGeral.getId());
    cadastroGeralAcessoWebDTO.setTipoCadastro(cadastroGeral.getTipoCadastro().getValue());
    cadastroGeralAcessoWebDTO.setDescTipoCadastro(cadastroGeral.getTipoCadastro().getDescricao());
    cadastroGeralAcessoWebDTO.setCadastroGeral(cadastroGeral.getCadastroGeral());
    cadastroGeralAcessoWebDTO.setIdPessoa(cadastroGeral.getPessoa().getId());
    cadastroGeralAcessoWebDTO.setNome(cadastroGeral.getPessoa().getNome());
    // The document is passed through MaskCnpjCpf.ocultaCnpjCpf before it reaches the DTO, so the
    // portal never gets it in its stored form.
    cadastroGeralAcessoWebDTO.setCnpjCpf(MaskCnpjCpf.ocultaCnpjCpf(cadastroGeral.getPessoa().getCnpjCpf()));
    cadastroGeralAcessoWebDTO.setEndereco(cadastroGeral.getEnderecoFormatado());
    cadastroGeralAcessoWebDTO.setCidadeUf(cadastroGeral.getCidadeFormatada());
    cadastroGeralAcessoWebDTO.setCep(cadastroGeral.getCep());

    if (MOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
      // The cast relies on MOBILIARIO records being CadastroMobiliario instances.
      CadastroMobiliario cadastroMobiliario = (CadastroMobiliario) cadastroGeral;

      // The regime is looked up by the record's ISS id, and the DTO field stays unset when none is
      // found.
      RegimeFiscal regimeFiscal = regimeFiscalPeriodoService
          .findRegimeFiscal(cadastroMobiliario.getCadastroGeralISS());

      if (Objects.nonNull(regimeFiscal)) {
        cadastroGeralAcessoWebDTO.setRegimeFiscal(regimeFiscal.getDescricao());
      }

      // situacao and descSituacao are set only when there is a current situation; filterCadastros
      // then treats the null as not matching.
      SituacaoMobiliario situacao = cadastroMobiliario.getSituacaoAtual();
      if (Objects.nonNull(situacao)) {
        cadastroGeralAcessoWebDTO.setSituacao(situacao.getId());
        cadastroGeralAcessoWebDTO.setDescSituacao(situacao.getDescricao());
      }
      cadastroGeralAcessoWebDTO.setNumeroAlvara(cadastroMobiliario.getNumeroAlvara());
      cadastroGeralAcessoWebDTO.setExercicioAlvara(cadastroMobiliario.getExercicioAlvara());
      cadastroGeralAcessoWebDTO.setAtividadePrincipal(cadastroMobiliario.getAtividadePrincipal());
      cadastroGeralAcessoWebDTO.setObservacaoAlvara(cadastroMobiliario.getObservacaoAlvara());
      cadastroGeralAcessoWebDTO.setDataAbertura(cadastroMobiliario.getDataAbertura());
      cadastroGeralAcessoWebDTO.setDataEncerramento(cadastroMobiliario.getDataEncerramento());
      cadastroGeralAcessoWebDTO.setDataValidadeAlvara(cadastroMobiliario.getDataValidadeAlvara());
      cadastroGeralAcessoWebDTO.setDataUltimaFiscalizacao(cadastroMobiliario.getDataUltimaFiscalizacao());

    } else if (TipoCadastro.IMOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
      // For real-estate records, situacao holds the situation row's id while situacaoCadastro
      // holds the linked situacaoImobiliario id, which is the value the portal filter compares.
      CadastroImobiliarioSituacao situacao = ((CadastroImobiliario) cadastroGeral).getSituacaoAtual();
      if (Objects.nonNull(situacao)) {
        cadastroGeralAcessoWebDTO.setSituacao(situacao.getId());
        cadastroGeralAcessoWebDTO.setSituacaoCadastro(situacao.getSituacaoImobiliario().getId());
        cadastroGeralAcessoWebDTO.setDescSituacao(situacao.getSituacaoImobiliario().getDescricao());
      }
    }
    return cadastroGeralAcessoWebDTO;
  }

  /**
   * The repository method name has no exclusaoLogica condition, so logically deleted records also
   * count as existing.
   */
  public boolean exists(TipoCadastro tipoCadastro, Long cadastroGeral) {
    return cadastroGeralRepository.existsByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral);
  }

  /**
   * Because exists also counts deleted records, a logically deleted record passes this check.
   */
  public void validaCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
    if (!exists(tipoCadastro, cadastroGeral)) {
      throw new CadastroNaoEncontradoException(tipoCadastro, cadastroGeral);
    }
  }

  /**
   * New entities skip the check. For stored ones the flag is read from the copy returned by
   * findOne, not from the incoming object, so saving over a record stored as deleted throws.
   */
  public void validaCadastroGeralExclusaoLogica(CadastroGeral cadastroGeral) {
    if (!cadastroGeral.isNew()) {
      CadastroGeral cadastroGeralSalvo = findOne(cadastroGeral.getId());
      if (cadastroGeralSalvo != null && cadastroGeralSalvo.getExclusaoLogica()) {
        throw new CadastroExclusaoLogicaException(cadastroGeral.getTipoCadastro(),
            cadastroGeral.getCadastroGeral());
      }
    }
  }

  /**
   * Looks up by internal id and throws CadastroNaoEncontradoException on null; the person comes
   * from the entity's getPessoaResponsavel.
   */
  public Pessoa getResponsavel(Long idCadastro) {
    CadastroGeral cadastroGeral = cadastroGeralRepository.findOne(idCadastro);
    if (Objects.isNull(cadastroGeral)) {
      throw new CadastroNaoEncontradoException(idCadastro);
    }

    return cadastroGeral.getPessoaResponsavel();
  }

  private String getResponsavelPrincipalNotFoundExceptionMessage(CadastroGeral cadastroGeral) {
    return String.format(
        RESPONSAVEL_PRINCIPAL_NOT_FOUND,
        cadastroGeral.getTipoCadastro().getValue(),
        cadastroGeral.getCadastroGeral());
  }

  /**
   * Real-estate, rural and avulso records take the first owner flagged as responsible, business
   * records take the first partner flagged as responsible, and any other type falls back to the
   * record's own pessoa. When nothing qualifies, the same exception with the "tipo-numero" message
   * is thrown.
   */
  public Pessoa getResponsavelPrincipal(final CadastroGeral cadastroGeral) {
    Supplier<EloValidationException> eloValidationExceptionSupplier =
        () -> new EloValidationException(getResponsavelPrincipalNotFoundExceptionMessage(cadastroGeral));

    if (Arrays.asList(IMOBILIARIO, RURAL, AVULSO).contains(cadastroGeral.getTipoCadastro())) {
      return cadastroGeralRepository
          .findProprietario(
              cadastroGeral.getTipoCadastro().getValue(),
              cadastroGeral.getCadastroGeral())
          .stream()
          .filter(CadastroGeralResponsavelDTO::getResponsavel)
          .findFirst()
          .map(dto -> pessoaService.findOne(dto.getPessoa()))
          .orElseThrow(eloValidationExceptionSupplier);

    } else if (MOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
      return cadastroGeralRepository
          .findSocioMobiliario(
              cadastroGeral.getTipoCadastro().getValue(),
              cadastroGeral.getCadastroGeral())
          .stream()
          .filter(CadastroGeralResponsavelDTO::getResponsavel)
          .findFirst()
          .map(dto -> pessoaService.findOne(dto.getPessoa()))
          .orElseThrow(eloValidationExceptionSupplier);
    }

    return cadastroGeralRepository
        .findById(cadastroGeral.getId())
        .map(CadastroGeral::getPessoa)
        .orElseThrow(eloValidationExceptionSupplier);
  }

  /**
   * Same split by type as getResponsavelPrincipal, but every owner or partner is returned with no
   * responsible-flag filter. Other types use the record's proprietarios by id, and an empty result
   * gives an empty list, not an exception.
   */
  public List<Pessoa> getTodosResponsaveis(CadastroGeral cadastroGeral) {
    if (Arrays.asList(IMOBILIARIO, RURAL, AVULSO).contains(cadastroGeral.getTipoCadastro())) {
      return cadastroGeralRepository
          .findProprietario(
              cadastroGeral.getTipoCadastro().getValue(),
              cadastroGeral.getCadastroGeral())
          .stream()
          .map(CadastroGeralResponsavelDTO::getPessoa)
          .map(pessoaService::findOne)
          .collect(Collectors.toList());

    } else if (MOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
      return cadastroGeralRepository
          .findSocioMobiliario(
              cadastroGeral.getTipoCadastro().getValue(),
              cadastroGeral.getCadastroGeral())
          .stream()
          .map(dto -> pessoaService.findOne(dto.getPessoa()))
          .collect(Collectors.toList());
    }

    return cadastroGeralRepository
        .findProprietariosById(cadastroGeral.getId())
        .stream()
        .map(Proprietario::getPessoa)
        .collect(Collectors.toList());
  }

  public Page<ParcelamentoCadastroDTO> getCadastrosByCpfCnpj(String cpfCnpj, Optional<String> search,
      Pageable page) {
    return cadastroGeralRepository.getCadastrosByCpfCnpj(cpfCnpj, search, page);
  }

  /**
   * Reindexes every CadastroGeral entity; the InterruptedException from the indexing call is
   * passed on to the caller.
   */
  public void indexCadastrosGerais() throws InterruptedException {
    hibernateSearchService.indexEntities(CadastroGeral.class);
  }

  /**
   * Delegates with no thread count and non-individual indexing, leaving those choices to
   * HibernateSearchService.
   */
  public void indexCadastrosPorTipoCadastro(TipoCadastroIndexacao tipoCadastro, SseEmitter emitter) {
    indexCadastrosPorTipoCadastro(tipoCadastro, emitter, null, false);
  }

  public void indexCadastrosPorTipoCadastro(TipoCadastroIndexacao tipoCadastro,
      SseEmitter emitter,
      Integer numberOfThreads, boolean individual) {
    // A null type is rejected before any indexing starts.
    if (Objects.isNull(tipoCadastro)) {
      throw new EloValidationException("Tipo cadastro não informado.");
    }
    hibernateSearchService.indexEntities(tipoCadastro, emitter, numberOfThreads, individual);
  }

  public void indexCadastroGeralById(Long id) {
    // A missing id is silently skipped.
    findById(id).ifPresent(this::indexCadastroGeral);
  }

  public void indexCadastroIssById(Long id) {
    // Looks the record up by its ISS id instead of the internal id; a miss is skipped without
    // error.
    cadastroGeralRepository.findByCadastroGeralISS(id).ifPresent(this::indexCadastroGeral);
  }

  public CadastroGeral findByCadastroGeralISS(Long id) {
    return cadastroGeralRepository.findByCadastroGeralISS(id).orElseThrow(() -> new EloValidationException(
        String.format("Cadastro Geral ISS %s não encontrado.", id)));
  }

  public void indexCadastroGeral(CadastroGeral cadastroGeral) {
    hibernateSearchService.indexEntity(cadastroGeral);
  }

  public Boolean hasDebitoVencido(Long idCadastro) {
    return cadastroGeralRepository.hasDebitoVencido(idCadastro);
  }

  public CadastroSearchDTO<CadastroAvulsoRowDTO> searchCadastrosAvulsos(
      CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {

    // Fields the free-text term is matched against, including RG and trade name for both the
    // holder and the owners.
    final List<String> searchFields = Arrays.asList("cep", "pessoa.nome", "pessoa.cnpjCpf",
        "pessoa.nomeFantasia", "pessoa.rg", "proprietarios.pessoa.nome", "proprietarios.pessoa.cnpjCpf",
        "proprietarios.pessoa.nomeFantasia", "proprietarios.pessoa.rg", "enderecoFormatado");

    // No facet list is passed here, unlike the general search.
    HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroGeral.class,
        pageable,
        searchParams.getSearch(), searchFields, Collections.emptyList());

    // The record type is required and so is the term, in a group of its own (beside a must
    // clause a should clause only adds score). An exact hit on cadastroGeral gets a 1.5 boost so
    // it ranks above fuzzy matches. A blank term lists every avulso record, as the database
    // fallback does.
    BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool()
        .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao",
            TipoCadastro.AVULSO.getDescricao()));
    if (StringUtils.isNotBlank(searchParams.getSearch())) {
      bool.must(hibernateSearchParams.getQueryBuilder().bool()
          .should(hibernateSearchParams.createFuzzyQuery())
          .should(new BoostQuery(
              hibernateSearchParams.createQueryWithSpecificField("cadastroGeral", searchParams.getSearch()),
              1.5f))
          .createQuery());
    }
    Query query = bool.createQuery();

    // The database fallback criteria repeats the same term, fields and AVULSO type, so both paths
    // search the same scope.
    CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(CadastroGeral.class,
        searchParams.getSearch(), searchFields, AVULSO, pageable);

    // Both the Lucene query and the fallback criteria are handed over; HibernateSearchService
    // decides which one produces the page.
    return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams,
        searchParams.getFacets(),
        CadastroAvulsoRowDTO::from);
  }

  /**
   * Each item names a field and a value; those names also become the parameter's field list, and
   * all FacetCadastroGeral facets are registered.
   */
  public CadastroSearchDTO<CadastroAvulsoRowDTO> advancedSearchCadastrosAvulsos(
      List<AdvancedSearchItemDTO> searchParams, Pageable pageable) {
    HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroGeral.class,
        pageable, "",
        searchParams.stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()),
        Arrays.asList(FacetCadastroGeral.values()));
    BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();
    // Items with a blank value are skipped, and each remaining item is a required exact match on
    // its field, so all filled items must match together.
    searchParams.forEach(item -> {
      if (StringUtils.isNotBlank(item.getValue())) {
        bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue()));
      }
    });
    // The not-deleted and avulso-type clauses are always added, so an empty or all-blank item list
    // returns every non-deleted avulso record.
    Query query = bool
        .must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(),
            "false"))
        .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao",
            TipoCadastro.AVULSO.getDescricao()))
        .createQuery();

    CadastroSearchCriteria criteria = CadastroSearchCriterios.avancado(CadastroGeral.class, searchParams,
        AVULSO, pageable);

    // An empty list goes in as the selected facets because this search takes none from the caller.
    return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams,
        new ArrayList<>(),
        CadastroAvulsoRowDTO::from);
  }

  /**
   * Searches every record type; the query comes from the search fields, which include the record
   * number itself.
   */
  public CadastroSearchDTO<CadastroGeralRowDTO> searchCadastros(CadastroGeralSearchParamsDTO searchParams,
      Pageable pageable) {
    final List<String> searchFields = Arrays.asList("cadastroGeral",
        "cep", "pessoa.nome", "pessoa.cnpjCpf",
        "proprietarios.pessoa.nome", "proprietarios.pessoa.cnpjCpf",
        "enderecoFormatado");

    HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroGeral.class,
        pageable,
        searchParams.getSearch(), searchFields, Arrays.asList(FacetCadastroGeral.values()));

    Query query = hibernateSearchParams.getQueryBuilder().bool()
        .must(hibernateSearchParams.createQueryFromSearchFields())
        .createQuery();

    // Null goes where the avulso searches pass AVULSO.
    CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(CadastroGeral.class,
        searchParams.getSearch(), searchFields, null, pageable);

    return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams,
        searchParams.getFacets(),
        CadastroGeralRowDTO::from);
  }

  /**
   * Gathers the same linked and owned records as getCadastrosByCnpjCpf but applies no situation
   * filter; it keeps only the records whose id the debt service returns.
   */
  public List<CadastroGeralAcessoWebDTO> getCadastrosComCarneByCnpjCpf(final String cnpjCpf) {
    Set<CadastroGeral> vinculos = responsavelCadastroService.findResponsavelList(cnpjCpf)
        .stream()
        .map(this::findByTipoCadastroAndCadastroGeral)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toSet());

    vinculos.addAll(cadastroGeralRepository.findByPessoaCnpjCpfAndExclusaoLogicaFalse(cnpjCpf));

    List<CadastroGeralAcessoWebDTO> cadastros = vinculos
        .stream()
        .map(this::preencheDTO)
        .collect(Collectors.toList());

    // The service gets the ids of all gathered records and returns those with debts available for
    // web payment.
    List<Long> idsCadastro = debitoCotaUnicaService.buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(
        cadastros
            .stream()
            .map(CadastroGeralAcessoWebDTO::getIdCadastro)
            .collect(Collectors.toList()));

    // With DTO ids [10, 11, 12] and a returned list [11], only record 11 remains.
    return cadastros
        .stream()
        .filter(item -> idsCadastro.contains(item.getIdCadastro()))
        .collect(Collectors.toList());
  }

  public List<CadastroGeralResumidoDTO> findCadastrosPessoa(CadastroGeralResumidoDTO cadastro) {
    return cadastroGeralRepository.findCadastrosPessoa(cadastro.getTipoCadastro(), cadastro.getCadastroGeral());
  }

  /**
   * Deletes by internal id with the fixed motive EXCLUSAO_LOGICA and does not check for open
   * debts, unlike the three-argument overload.
   */
  public CadastroGeral excludeCadastroLogicamente(Long idCadastro) {
    CadastroGeral cadastroGeral = findOne(idCadastro);
    if (Objects.isNull(cadastroGeral)) {
      throw new CadastroNaoEncontradoException(idCadastro);
    }

    MotivoExclusaoLogica motivoExclusaoLogica = motivoExclusaoLogicaService.findOne(EXCLUSAO_LOGICA);
    cadastroGeral.setMotivoExclusaoLogica(motivoExclusaoLogica);
    cadastroGeral.setDataExclusaoLogica(LocalDate.now());
    cadastroGeral.setExclusaoLogica(TRUE);

    return save(cadastroGeral, null);
  }

  /**
   * Only a record that is not already deleted can be excluded. The open-debt query runs with the
   * debt and installment aliases that mountFiltro expects, and any returned debt blocks the
   * deletion.
   */
  public CadastroGeral excludeCadastroLogicamente(TipoCadastro tipoCadastro, Long cadastroGeral, Long motivoId) {
    CadastroGeral cadastro = cadastroGeralRepository
        .findOneByTipoCadastroAndCadastroGeralAndExclusaoLogicaFalse(tipoCadastro, cadastroGeral)
        .orElseThrow(() -> new CadastroNaoEncontradoException(tipoCadastro, cadastroGeral));

    List<DebitoEmAbertoDTO> debitos = debitoEmAbertoService.loadDebitoEmAberto(
        mountFiltro("TRIBDEBITO", "TRIBDEBITOPARCELA", tipoCadastro.getValue(), cadastroGeral), FALSE);

    if (!debitos.isEmpty()) {
      throw new EloValidationException(String.format(
          "Não é possível excluir cadastro com débitos em aberto! Tipo cadastro = %s, Cadastro Geral %s",
          tipoCadastro, cadastroGeral));
    }

    MotivoExclusaoLogica motivoExclusaoLogica = motivoExclusaoLogicaService.findOne(motivoId);
    cadastro.setMotivoExclusaoLogica(motivoExclusaoLogica);
    cadastro.setDataExclusaoLogica(LocalDate.now());
    cadastro.setExclusaoLogica(TRUE);
    // Reindexing runs before the save, and the save goes straight to the repository rather than
    // through the inherited save(entity, null).
    indexCadastroGeral(cadastro);
    return cadastroGeralRepository.save(cadastro);
  }

  /**
   * Takes the record number before the numeric type, the reverse of most methods here. A missing
   * or deleted record raises a 400 RestException; otherwise the answer is hasDebitoVencido for the
   * record's internal id.
   */
  public Boolean isInadimplente(Long cadastroGeral, Long tipoCadastroValue) {
    TipoCadastro tipoCadastro = TipoCadastro.fromValue(tipoCadastroValue);
    return findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral)
        .map(cadastro -> hasDebitoVencido(cadastro.getId()))
        .orElseThrow(() -> new RestException(BAD_REQUEST,
            String.format(
                "Cadastro não encontrado. CadastroGeral: %s e tipoCadastro: %s. Entre em contato com o município para dúvidas.",
                cadastroGeral, tipoCadastro.getDescricao())));
  }

  public Page<CadastroGeralResponseDTO> searchByActive(String search, Pageable pageable) {
    // A non-blank search must have balanced parentheses before it is wrapped, so the caller's
    // expression forms one group inside the added parentheses; a blank search skips the check.
    if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
      throw new EloValidationException("Filtro de pesquisa inválido.");
    }
    // The caller's RSQL is grouped and joined with "and". "nome==x" becomes "(nome==x) and
    // exclusaoLogica==false", and a blank search becomes just "exclusaoLogica==false".
    String and = StringUtils.isNotBlank(search) ? "(" + search + ") and " : "";
    String byActive = and + "exclusaoLogica==false";
    return findByRsql(byActive, pageable)
        .map(CadastroGeralResponseDTO::from);
  }

  /**
   * Returns the ISS ids, not the internal ids, of the person's records for the given types.
   */
  public List<Long> getIdsCadastroGeralIssByPessoaAndTiposCadastro(Long idPessoa, List<TipoCadastro> tiposCadastro) {
    return cadastroGeralRepository.findCadastroGeralIssByPessoaIdAndTiposCadastro(idPessoa, tiposCadastro);
  }
}
