/*
 * Keeps Rocada records, whose key is entidade, exercicio and a rocada number, and the cadastros
 * tied to each one. Before each save it fills in default values and a sequence-generated id, then
 * copies that key into every child. It creates one debit and one boleto per cadastro, either
 * directly or as a tracked asynchronous task that sends start and end notifications. The debit
 * flag and the debits on the cadastros decide whether delete, generation and comunicado building
 * may go ahead. It also fills property location data from CadastroImobiliario and records the
 * comunicado produced for a Rocada.
 */
package br.com.ralronex.tributos.service.rocada;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.calculo.domain.Operador;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.rocada.Rocada;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastro;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroId;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipo;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipoId;
import br.com.ralronex.tributos.domain.rocada.RocadaId;
import br.com.ralronex.tributos.domain.rocada.TipoRocada;
import br.com.ralronex.tributos.domain.rocada.TipoRocadaId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.CadastroGeralResponseDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.comunicado.GerarComunicadoRequest;
import br.com.ralronex.tributos.dto.rocada.GerarComunicadoRocadaRequestDTO;
import br.com.ralronex.tributos.dto.rocada.RocadaCadastroDTO;
import br.com.ralronex.tributos.dto.rocada.RocadaDTO;
import br.com.ralronex.tributos.dto.rocada.RocadaResumoImobiliarioDTO;
import br.com.ralronex.tributos.dto.rocada.TipoRocadaDTO;
import br.com.ralronex.tributos.enums.comunicado.TipoComunicadoGeracaoManual;
import br.com.ralronex.tributos.enums.rocada.TipoAtualizacaoResumoImobiliarioRocada;
import br.com.ralronex.tributos.enums.rocada.TipoTerrenoRocada;
import br.com.ralronex.tributos.enums.rocada.TipoUnidadeMedidaRocada;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class RocadaService extends CrudService<Rocada, RocadaId> {

  /**
   * Lombok's RequiredArgsConstructor builds a constructor for every final field, so each
   * collaborator below is injected through it.
   */
  private final TarefaAssincronaService tarefaAssincronaService;
  private final NotificacaoService notificacaoService;
  private final ContextService contextService;
  private final EloSequenceCache eloSequenceCache;
  private final TipoRocadaService tipoRocadaService;
  private final GeraDebitoService geraDebitoService;
  private final GeraBoletoService geraBoletoService;
  private final FormaCorrecaoService formaCorrecaoService;
  private final DebitoService debitoService;
  private final ModeloBoletoService modeloBoletoService;
  /**
   * Used to flush after each debit and boleto is generated, so the rows exist before they are read
   * back or linked to the cadastro.
   */
  private final EntityManager entityManager;
  private final CadastroImobiliarioService cadastroImobiliarioService;

  /**
   * Notification text for each status, read by notifyCliente; any status other than these three
   * gets a null message. Map.of makes the map immutable.
   */
  private static final Map<NotificationStatus, String> messagesNotificacao =
      Map.of(
          NotificationStatus.STARTED, "Iniciado geração de débito da roçada",
          NotificationStatus.COMPLETED, "Concluído geração de débito da roçada",
          NotificationStatus.FAILED, "Geração de débito da roçada falhou");

  /**
   * Table names placed in the comunicado filters so the generator can match columns of the Rocada
   * and boleto tables.
   */
  private static final String TABLE_ROCADA = "TRIBROCADA";
  private static final String TABLE_BLOQUETO = "TRIBBLOQUETO";

  /**
   * Runs before CrudService persists the entity. Defaults are applied first, then the id, then the
   * cadastros, because configureCadastros reads the rocada number that applyIdIfNotExists may just
   * have assigned.
   */
  @Override
  protected void beforeSave(Rocada entity, Authentication authentication) {
    super.beforeSave(entity, authentication);

    // An existing id keeps its entidade and exercicio. Only a null id falls back to the context's
    // principal entity and current exercise.
    Long entidade = Optional.ofNullable(entity.getId()).map(RocadaId::getEntidade).orElseGet(contextService::getEntidadePrincipal);
    Long exercicio = Optional.ofNullable(entity.getId()).map(RocadaId::getExercicio).orElseGet(contextService::getExercicioAtual);

    entity.setUsuario(Optional.ofNullable(entity.getUsuario()).orElseGet(SecurityUtils::getUserAise));
    entity.setDataLancamento(Optional.ofNullable(entity.getDataLancamento()).orElse(LocalDate.now()));

    // Must run before configureCadastros, because every child key copies
    // entity.getId().getRocada().
    applyIdIfNotExists(entity, entidade, exercicio);
    configureCadastros(entity, entidade, exercicio);
  }

  /**
   * Acts only when the id or its rocada number is null. In that case it installs a fresh RocadaId
   * with the resolved entidade and exercicio, then calls EloSequenceGenerator with the session
   * factory and sequence cache to assign the entity's sequence values.
   */
  private void applyIdIfNotExists(Rocada entity, Long entidade, Long exercicio) {
    if (Optional.ofNullable(entity.getId()).map(RocadaId::getRocada).isEmpty()) {
      RocadaId rocadaId = new RocadaId();
      rocadaId.setEntidade(entidade);
      rocadaId.setExercicio(exercicio);

        entity.setId(rocadaId);
  EloSequenceGenerator.attrNextValues(
        entity,
        getEm().getEntityManagerFactory().unwrap(SessionFactoryImplementor.class),
        eloSequenceCache);
  }
  }

  /**
   * Each cadastro gets a back-reference to its Rocada and a non-null id, then receives the parent
   * key. A cadastro that already has a Rocada keeps it.
   */
  private void configureCadastros(Rocada entity, Long entidade, Long exercicio) {
    entity.getCadastros().forEach(cadastro -> {
      cadastro.setRocada(Optional.ofNullable(cadastro.getRocada()).orElse(entity));
      // A missing id is created empty. Its tipoCadastro and cadastroGeral parts are not set here,
      // so they must already be on a cadastro that arrives with an id.
      cadastro.setId(Optional.ofNullable(cadastro.getId()).orElseGet(RocadaCadastroId::new));

      RocadaCadastroId id = cadastro.getId();

      configureCadastroId(id, entidade, exercicio, entity.getId().getRocada());
      configureTipo(cadastro, entidade, exercicio);
    });
  }

  /**
   * Overwrites only the three parent-key parts and leaves the cadastro's own key parts as they
   * were.
   */
  private void configureCadastroId(RocadaCadastroId id, Long entidade, Long exercicio, Long rocada) {
    id.setEntidade(entidade);
    id.setExercicio(exercicio);
    id.setRocada(rocada);
  }

  /**
   * Precondition: the cadastro's tipo must be non-null, because it is dereferenced right away. The
   * tipo is linked back to its cadastro and given an id if it has none.
   */
  private void configureTipo(RocadaCadastro cadastro, Long entidade, Long exercicio) {
    RocadaCadastroTipo tipo = cadastro.getTipo();

    tipo.setRocadaCadastro(cadastro);
    tipo.setId(Optional.ofNullable(tipo.getId()).orElseGet(RocadaCadastroTipoId::new));

    RocadaCadastroTipoId tipoId = tipo.getId();

    configureTipoId(tipoId, cadastro.getId(), entidade, exercicio);
  }

  /**
   * Copies the full cadastro key into the tipo key so the child row points at its parent. Parts of
   * the tipo key that are not set here, such as idTipoRocada, keep their values.
   */
  private void configureTipoId(RocadaCadastroTipoId tipoId, RocadaCadastroId cadastroId, Long entidade, Long exercicio) {
    tipoId.setEntidade(entidade);
    tipoId.setExercicio(exercicio);
    tipoId.setRocada(cadastroId.getRocada());
    tipoId.setTipoCadastro(cadastroId.getTipoCadastro());
    tipoId.setCadastroGeral(cadastroId.getCadastroGeral());
  }

  /**
   * Defaults go onto the DTO before toEntity, so every cadastro entity is built with a tipo and
   * quantity. The save passes a null Authentication.
   */
  public RocadaDTO save(RocadaDTO rocadaDTO) {
    applyValoresPadraoTipoRocada(rocadaDTO);
    Rocada rocada = save(rocadaDTO.toEntity(), null);

    return RocadaDTO.from(rocada);
  }

  /**
   * Falls back to the context's entity and exercise the same way beforeSave does, then looks up
   * that pair's default TipoRocada. For example, a cadastro sent with no tipoRocada and no
   * quantity gets the default type and a quantity of 1.
   */
  private void applyValoresPadraoTipoRocada(RocadaDTO rocadaDTO) {
    Long entidade = Optional.ofNullable(rocadaDTO.getEntidade()).orElseGet(contextService::getEntidadePrincipal);
    Long exercicio = Optional.ofNullable(rocadaDTO.getExercicio()).orElseGet(contextService::getExercicioAtual);

    TipoRocada tipoRocadaPadrao = tipoRocadaService.findPadraoByEntidadeAndExercicio(entidade, exercicio);

    rocadaDTO.getCadastros().forEach(cadastro -> {
      cadastro.setTipoRocada(Optional.ofNullable(cadastro.getTipoRocada()).orElse(TipoRocadaDTO.from(tipoRocadaPadrao)));
      cadastro.setQuantidadeTipoRocada(Optional.ofNullable(cadastro.getQuantidadeTipoRocada()).orElse(BigDecimal.ONE));
    });
  }

  /**
   * A non-blank filter must have balanced parentheses. The result is always scoped to the
   * principal entity: with entity 5, the filter "exercicio==7" becomes "id.entidade==5 and
   * (exercicio==7)", and an empty filter becomes just "id.entidade==5" once trimmed.
   */
  public Page<RocadaDTO> search(String search, Pageable pageable) {

    if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
      throw new EloValidationException("Filtro de pesquisa inválido.");
    }
    search = String.format("id.entidade==%d %s", contextService.getEntidadePrincipal(), search.isEmpty() ?
      "" : "and (" + search + ")").trim();
    // The false flag is passed to RocadaDTO.from for list results, while findById uses the
    // single-argument form.
    return this.findByRsql(search, pageable).map(r -> RocadaDTO.from(r, false));

  }

  /**
   * Builds the composite key used by every lookup in this service, so all three parts must be
   * given.
   */
  public RocadaId buildRocadaId(Long entidade, Long exercicio, Long idRocada) {
    RocadaId rocadaId = new RocadaId();
    rocadaId.setEntidade(entidade);
    rocadaId.setExercicio(exercicio);
    rocadaId.setRocada(idRocada);

    return rocadaId;
  }

  /**
   * Only when the Rocada exists, each cadastro DTO is filled with location data and a computed
   * total.
   */
  public Optional<RocadaDTO> findById(Long entidade, Long exercicio, Long idRocada) {
    Optional<RocadaDTO> rocadaDTO = this.findById(buildRocadaId(entidade, exercicio, idRocada)).map(RocadaDTO::from);
    rocadaDTO.ifPresent(dto -> dto.getCadastros().forEach(this::fillDetalhesDoCadastro));

    return rocadaDTO;

  }

  /**
   * Loads the property for the cadastro's tipoCadastro and cadastroGeral and copies its district,
   * sector (stored as zona), block and lot. valorTotal is computed only when the DTO has none,
   * using the same formula the debit uses.
   */
  private void fillDetalhesDoCadastro(RocadaCadastroDTO cadastroDTO) {
    CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
      TipoCadastro.fromValue(cadastroDTO.getCadastro().getTipoCadastro()),
      cadastroDTO.getCadastro().getCadastroGeral());

    cadastroDTO.setDistrito(cadastroImobiliario.getDistritoLocalizacao());
    cadastroDTO.setZona(cadastroImobiliario.getSetorLocalizacao());
    cadastroDTO.setQuadra(cadastroImobiliario.getQuadraLocalizacao());
    cadastroDTO.setLote(cadastroImobiliario.getLoteLocalizacao());
    if (Objects.isNull(cadastroDTO.getValorTotal())) {
      cadastroDTO.setValorTotal(calculateValorReceita(cadastroDTO.getAreaRocada(),
        cadastroDTO.getAreaPasseio(), cadastroDTO.getTipoRocada().getValorUnitario(),
        cadastroDTO.getTipoRocada().getTipoUnidade(), cadastroDTO.getQuantidadeTipoRocada()));
    }
  }

  /**
   * findOne loads the entity before checking. The validation runs with isValidaCadastro true, so
   * deletion is refused once the flag is set or any single cadastro already has a debit.
   */
  public void delete(Long entidade, Long exercicio, Long idRocada) {
    Rocada rocada = this.findOne(buildRocadaId(entidade, exercicio, idRocada));
    beforeDelete(rocada);
    this.delete(rocada, null);
  }

  public void beforeDelete(Rocada rocada) {
    validateDebitoGerado(rocada, true);
  }

  /**
   * The caller's user is read before the task starts, and the start notification's id is carried
   * through to the final notification. Every exception is caught here and recorded on the task as
   * FAILED, so the caller never receives it.
   */
  @Async
  @Transactional
  public void generateDebitoAndBoletoAsync(Long entidade, Long exercicio, Long idRocada) {
    log.debug("Preparando ambiente para geração de débitos da roçada {}-{}/{}", entidade, idRocada, exercicio);

    UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
    TarefaAssincronaExecucao tarefaEmExecucao = startTarefaAssincrona(entidade, exercicio, idRocada);
    Optional<UUID> idNotificacao = notifyInicioTarefaAssincrona(tarefaEmExecucao, user);

    try {
      log.debug("Iniciando geração de débitos da roçada.");
      generateDebitoAndBoleto(entidade, exercicio, idRocada);
      stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.COMPLETED, null);
      log.debug("Finalizado rotina de geração de débitos da roçada.");

    } catch (Exception e) {
      log.error("Erro ao realizar rotina de geração de débitos da roçada.", e);
      stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.FAILED, e);
    }
  }


  /**
   * Generation is refused only when the debitoGerado flag is already true, not when some cadastros
   * have debits. A second run after a partial failure therefore creates only the debits and
   * boletos that are still missing. The flag is set and saved only after every cadastro has been
   * processed.
   */
  public void generateDebitoAndBoleto(Long entidade, Long exercicio, Long idRocada) {

    Rocada rocada = this.findOne(buildRocadaId(entidade, exercicio, idRocada));

    this.beforeGenerateDebito(rocada);

    TipoRocada tipoRocadaPadrao = tipoRocadaService.findPadraoByEntidadeAndExercicio(entidade, exercicio);

    LocalDate dataVencimentoBase = rocada.getDataVencimento();
    LocalDate dataLancamento = rocada.getDataLancamento();
    // Order matters: the debit is created before the boleto because createBoletoByCadastro builds
    // the boleto from cadastro.getDebito().
    rocada.getCadastros().forEach(cadastro -> {

      if (cadastro.getDebito() == null) {
        this.createDebitoByCadastro(cadastro, tipoRocadaPadrao, dataVencimentoBase, dataLancamento);
      }
      if (cadastro.getBoleto() == null) {
        this.createBoletoByCadastro(cadastro);
      }

    });

    rocada.setDebitoGerado(true);
    this.save(rocada, null);

  }

  /**
   * Computes the amount from the cadastro's areas or quantity, picks the tributo and divida for
   * the terrain type, and moves the due date forward by the type's payment term. A term of 10
   * gives a due date 10 days after the Rocada's base date, while a null or zero term keeps the
   * base date. The single installment and the debit are then generated, and the persisted Debito
   * is attached to the cadastro.
   */
  public void createDebitoByCadastro(RocadaCadastro cadastro,
                                     TipoRocada tipoRocadaPadrao,
                                     LocalDate dataVencimentoBase,
                                     LocalDate dataLancamento) {

    TipoRocada tipoRocada = getTipoRocada(cadastro, tipoRocadaPadrao);

    // The quantity comes from the cadastro's tipo, so a cadastro without a tipo fails here even
    // when getTipoRocada falls back to the default type.
    BigDecimal valorTributo = calculateValorReceita(cadastro.getAreaRocada(), cadastro.getAreaPasseio(),
      tipoRocada.getValorUnitario(), tipoRocada.getTipoUnidade(), cadastro.getTipo().getQuantidade());

    String tributo = getTributo(cadastro, tipoRocada);

    Long divida = getDivida(cadastro, tipoRocada);

    Long prazoPagamento = tipoRocada.getPrazoPagamento();

    LocalDate dataVencimento = prazoPagamento != null && prazoPagamento > 0
      ? dataVencimentoBase.plusDays(prazoPagamento) : dataVencimentoBase;

    List<DebitoManualTributoDTO> tributos = buildDebitoManualTributoDTO(tributo,
      valorTributo);

    List<DebitoManualParcelaDTO> parcelas = geraDebitoService.gerarParcelas(buildGerarParcelasDebitoDTO(tributos, dataVencimento));

    DebitoManualDTO dto = buildDebitoManualDTO(cadastro, divida, parcelas, tributos, dataLancamento);

    DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(dto);
    // The flush writes the new debit to the database so that findOne can load it by the returned
    // id.
    this.entityManager.flush();

    Debito debito = debitoService.findOne(debitoIdDTO.getIdDebito());

    cadastro.setDebito(debito);
  }


  /**
   * Issues one PARCELADO boleto covering the debit's last installment, using the configured boleto
   * model and the debit's exercise. The observation names the debit, the cadastro and the Rocada.
   * Only the first boleto returned is kept.
   */
  public void createBoletoByCadastro(RocadaCadastro cadastro) {

    ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

    Debito debito = cadastro.getDebito();

    GeraBoletoDTO dto = new GeraBoletoDTO();
    dto.setTipoBoleto(TipoBloqueto.PARCELADO);
    dto.setOrigemEmissao(OrigemEmissao.AISE);
    dto.setDebitos(Collections.singletonList(DebitoParcelaDTO.fromUltimaParcelaDebito(debito)));
    dto.setDataReferencia(LocalDate.now());
    dto.setUsuario(SecurityUtils.getUserAise());
    dto.setExercicio(debito.getExercicio());
    dto.setModeloBoleto(modeloBoleto);
    dto.setObservacao(String.format("Boleto referente ao débito %d para o cadastro %d/%d da roçada %d/%d", debito.getId(),
      cadastro.getId().getTipoCadastro(), cadastro.getId().getCadastroGeral(), cadastro.getId().getRocada(), cadastro.getId().getExercicio()));

    dto.setUsaExercicioEspecificado(true);

    Bloqueto boleto = this.geraBoletoService.geraBoleto(dto).get(0);
    // Flushes so the boleto row is written before it is linked to the cadastro.
    entityManager.flush();
    cadastro.setBoleto(boleto);
  }

  /**
   * With no tipo, the default type is used. Otherwise the type is looked up by the cadastro's
   * entidade and exercicio plus the tipo's idTipoRocada, and the default is used again when no
   * type matches.
   */
  private TipoRocada getTipoRocada(RocadaCadastro cadastro, TipoRocada tipoRocadaPadrao) {
    if (cadastro.getTipo() == null) {
      return tipoRocadaPadrao;
    }

    TipoRocadaId tipoRocadaId = new TipoRocadaId();
    tipoRocadaId.setEntidade(cadastro.getId().getEntidade());
    tipoRocadaId.setExercicio(cadastro.getId().getExercicio());
    tipoRocadaId.setId(cadastro.getTipo().getId().getIdTipoRocada());

    return tipoRocadaService.findById(tipoRocadaId).orElse(tipoRocadaPadrao);

  }

  /**
   * VAZIO selects the empty-lot tributo. Every other terrain value selects the built-lot tributo.
   */
  private String getTributo(RocadaCadastro cadastro, TipoRocada tipoRocada) {
    return cadastro.getTipoTerreno().equals(TipoTerrenoRocada.VAZIO) ? tipoRocada.getTributoTerrenoVazio().getTributo() :
      tipoRocada.getTributoTerrenoConstruido().getTributo();
  }

  /**
   * Uses the same VAZIO rule as getTributo, so the divida always matches the chosen tributo.
   */
  private Long getDivida(RocadaCadastro cadastro, TipoRocada tipoRocada) {

    return cadastro.getTipoTerreno().equals(TipoTerrenoRocada.VAZIO) ?
      tipoRocada.getDividaTerrenoVazio().getDivida() : tipoRocada.getDividaTerrenoConstruido().getDivida();

  }

  /**
   * Asks DebitoService for the next subdivida of this cadastro, exercise and divida, so each debit
   * gets its own subdivida.
   */
  private Long getSubDivida(Long tipoCadastro, Long cadastroGeral, Long exercicio, Long dividaConfigurada) {
    NextSubdividaValueParams params = NextSubdividaValueParams.of(tipoCadastro, cadastroGeral, exercicio, dividaConfigurada);
    return debitoService.getNextValueSubdivida(params);
  }

  private FormaCorrecao getFormaCorrecao(Long idDivida, Long entidade, Long exercicio) {
    return formaCorrecaoService.getFormaCorrecaoPadrao(idDivida, entidade, exercicio);
  }

  /**
   * Builds a manual debit that is always of type IMOBILIARIO. It uses the cadastro's key, the
   * configured divida with its default correction form and next subdivida, the program label
   * "BaixaRocada", and one observation naming the Rocada.
   */
  private DebitoManualDTO buildDebitoManualDTO(RocadaCadastro cadastro, Long dividaConfigurada,
                                               List<DebitoManualParcelaDTO> parcelas,
                                               List<DebitoManualTributoDTO> tributos, LocalDate dataLancamento) {

    Long entidade = cadastro.getId().getEntidade();
    Long exercicio = cadastro.getId().getExercicio();
    Long tipoCadastro = cadastro.getId().getTipoCadastro();
    Long cadastroGeral = cadastro.getId().getCadastroGeral();

    // A correction form must be configured for the divida, because its id is read without a check.
    FormaCorrecao formaCorrecao = getFormaCorrecao(dividaConfigurada, entidade, exercicio);
    Long subDivida = getSubDivida(tipoCadastro, cadastroGeral, exercicio, dividaConfigurada);
    String observacao = String.format("Débito gerado para roçada %d/%d", cadastro.getId().getRocada(), exercicio);

    DebitoManualDTO debito = new DebitoManualDTO();
    debito.setExercicio(exercicio);
    debito.setTipoCadastro(TipoCadastro.IMOBILIARIO);
    debito.setCadastroGeral(cadastro.getId().getCadastroGeral());
    debito.setDivida(dividaConfigurada);
    debito.setSubDivida(subDivida);
    debito.setDataLancamento(dataLancamento);
    debito.setDataInclusao(LocalDate.now());
    debito.setFormaCorrecao(formaCorrecao.getId());
    debito.setPrograma("BaixaRocada");
    debito.setParcelas(parcelas);
    debito.setTributos(tributos);
    debito.getObservacoes().add(DebitoManualObservacaoDTO.of(observacao));

    return debito;
  }

  /**
   * Requests a single installment, numbered 1, that is due on the given date and carries all the
   * tributos.
   */
  public GerarParcelasDebitoDTO buildGerarParcelasDebitoDTO(List<DebitoManualTributoDTO> tributoDTOS ,LocalDate dataVencimento) {
    GerarParcelasDebitoDTO gerarParcelasDebitoDTO = new GerarParcelasDebitoDTO();
    gerarParcelasDebitoDTO.setParcelaInicial(1L);
    gerarParcelasDebitoDTO.setQuantidadeParcelas(1L);
    gerarParcelasDebitoDTO.setDataVencimentoInicial(dataVencimento);
    gerarParcelasDebitoDTO.setTributos(tributoDTOS);

    return gerarParcelasDebitoDTO;
  }

  /**
   * Returns a mutable list with a single tributo entry carrying the whole amount.
   */
  public List<DebitoManualTributoDTO> buildDebitoManualTributoDTO(String tributo,
                                                                  BigDecimal valorTributo) {
    DebitoManualTributoDTO tributoDTO = new DebitoManualTributoDTO();
    tributoDTO.setTributo(tributo);
    tributoDTO.setValorTributo(valorTributo);

    List<DebitoManualTributoDTO> tributoDTOS = new ArrayList<>();
    tributoDTOS.add(tributoDTO);

    return tributoDTOS;
  }

  /**
   * With METROS_QUADRADOS the billed quantity is the cut area plus the sidewalk area. Any other
   * unit, including null, uses the cadastro's quantity. For example, areas 100 and 20 at a unit
   * value of 2.50 give 120 × 2.50 = 300.00, while a quantity of 3 at 2.50 gives 7.50.
   */
  public BigDecimal calculateValorReceita(BigDecimal areaRocada,
                                          BigDecimal areaPasseio,
                                          BigDecimal valorUnitario,
                                          TipoUnidadeMedidaRocada tipoUnidadeMedidaRocada,
                                          BigDecimal quantidadeCadastro) {
    BigDecimal quantidade = TipoUnidadeMedidaRocada.METROS_QUADRADOS.equals(tipoUnidadeMedidaRocada) ?
      areaRocada.add(areaPasseio) : quantidadeCadastro;

    return quantidade.multiply(valorUnitario);
  }

  /**
   * Checks only the Rocada-level flag, which allows cadastros that already have debits to be
   * skipped on a retry.
   */
  public void beforeGenerateDebito(Rocada rocada) {
    validateDebitoGerado(rocada, false);
  }

  /**
   * Throws when the flag is TRUE. When isValidaCadastro is true it also throws if any cadastro has
   * a debit. A null flag counts as not generated, and a null isValidaCadastro would fail on
   * unboxing.
   */
  public void validateDebitoGerado(Rocada rocada, Boolean isValidaCadastro) {
    boolean debitoCompletoGerado = Boolean.TRUE.equals(rocada.getDebitoGerado()) ||
      (isValidaCadastro && rocada.getCadastros().stream().anyMatch(rocadaCadastro -> rocadaCadastro.getDebito() != null));

    if (debitoCompletoGerado) {
      throw new EloValidationException(String.format("Já foi gerado débito para a roçada %d/%d. Não será possível prosseguir.",
        rocada.getId().getRocada(), rocada.getId().getExercicio()));
    }
  }

  /**
   * The opposite check, used before a comunicado is built. It throws when the flag is FALSE or any
   * cadastro lacks a debit. A null flag passes the first condition, so only the cadastro debits
   * decide in that case.
   */
  public void validateDebitoGeradoParaTodosCadastros(Rocada rocada) {
    boolean debitoGeralNaoGerado = Boolean.FALSE.equals(rocada.getDebitoGerado());
    boolean algumCadastroSemDebito = rocada.getCadastros().stream().anyMatch(
      rocadaCadastro -> rocadaCadastro.getDebito() == null);

    if (debitoGeralNaoGerado || algumCadastroSemDebito) {
      throw new EloValidationException(String.format("Ainda não foi gerado o débito completo para a roçada %d/%d. Não será possível prosseguir.",
        rocada.getId().getRocada(), rocada.getId().getExercicio()));
    }
  }

  /**
   * The task reference is "entidade/exercicio/rocada", for example "5/7/12".
   */
  private TarefaAssincronaExecucao startTarefaAssincrona(Long entidade, Long exercicio, Long idRocada) {
    return tarefaAssincronaService.createTarefaAssincronaGeracaoDebitoRocada(String.format("%d/%d/%d", entidade, exercicio, idRocada));
  }

  /**
   * FAILED records the exception's message on the execution, and any other status finalizes it.
   * The client is then notified with the id from the start notification.
   */
  private void stopTarefaAssincrona(TarefaAssincronaExecucao execucao,
                                    Optional<UUID> idNotificacao,
                                    UserSecurityDTO user,
                                    NotificationStatus status, Exception exception) {
    if (status.equals(NotificationStatus.FAILED)) {
      tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
    } else {
      tarefaAssincronaService.finalizarExecucao(execucao);
    }
    notifyCliente(execucao, idNotificacao, user, status);
  }

  /**
   * The title is fixed and the message is looked up by status. The notification is tied to the
   * execution's task.
   */
  private Optional<UUID> notifyCliente(TarefaAssincronaExecucao execucao,
                                       Optional<UUID> idNotificacao, UserSecurityDTO user,
                                       NotificationStatus status) {
    String titulo = "Geração de Débito da Roçada";
    String message = messagesNotificacao.get(status);
    TarefaAssincrona tarefa = execucao.getTarefaAssincrona();

    return notificacaoService.send(titulo, message, tarefa, idNotificacao, user, status);
  }

  /**
   * Passes an empty id because no notification exists yet; the returned id is the one reused when
   * the task stops.
   */
  private Optional<UUID> notifyInicioTarefaAssincrona(TarefaAssincronaExecucao execucao, UserSecurityDTO user) {
    return notifyCliente(execucao, Optional.empty(), user, NotificationStatus.STARTED);
  }

  /**
   * ALTERACAO_CADASTRO fills the location from the cadastro, and ALTERACAO_LOTE finds the cadastro
   * from the location. Any other value returns the DTO unchanged.
   */
  public RocadaResumoImobiliarioDTO processResumoImobiliario(RocadaResumoImobiliarioDTO dto) {
    if (dto.getTipoAtualizacao() == TipoAtualizacaoResumoImobiliarioRocada.ALTERACAO_CADASTRO) {
      processResumoDadosImovelByCadastro(dto);
    } else if (dto.getTipoAtualizacao() == TipoAtualizacaoResumoImobiliarioRocada.ALTERACAO_LOTE) {
      processResumoCadastroByDadosImovel(dto);
    }

    return dto;
  }

  /**
   * Uses the first property matching district, sector, block and lot. When nothing matches, the
   * DTO's cadastro and lot area are left as they were.
   */
  private void processResumoCadastroByDadosImovel(RocadaResumoImobiliarioDTO dto) {
    Optional<CadastroImobiliario> cadastroImobiliario = cadastroImobiliarioService.findCadastroByLocalizacaoCompleta(
        dto.getDistrito().getId(),
        dto.getZona().getId(),
        dto.getQuadra().getId(),
        dto.getLote())
      .stream().findFirst();

    if (cadastroImobiliario.isPresent()) {
      CadastroGeralResponseDTO cadastro = new CadastroGeralResponseDTO();
      cadastro.setTipoCadastro(cadastroImobiliario.get().getTipoCadastro().getValue());
      cadastro.setCadastroGeral(cadastroImobiliario.get().getCadastroGeral());
      dto.setCadastro(cadastro);

      dto.setAreaLote(cadastroImobiliario.get().getAreaLote());
    }

  }

  /**
   * Expects the cadastro to exist, because the result is dereferenced without a check. It copies
   * the location and lot area into the DTO.
   */
  private void processResumoDadosImovelByCadastro(RocadaResumoImobiliarioDTO dto) {
    CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
      TipoCadastro.fromValue(dto.getCadastro().getTipoCadastro()),
      dto.getCadastro().getCadastroGeral());

    dto.setDistrito(cadastroImobiliario.getDistritoLocalizacao());
    dto.setZona(cadastroImobiliario.getSetorLocalizacao());
    dto.setQuadra(cadastroImobiliario.getQuadraLocalizacao());
    dto.setLote(cadastroImobiliario.getLoteLocalizacao());
    dto.setAreaLote(cadastroImobiliario.getAreaLote());
  }

  /**
   * Fails unless every cadastro already has a debit. The request is of type ROCADA, names the
   * Rocada and the chosen link in its description, and passes the link id as the owner link.
   */
  public GerarComunicadoRequest buildGerarComunicadoRequest(GerarComunicadoRocadaRequestDTO dto) {

    Rocada rocada = this.findOne(buildRocadaId(dto.getEntidade(), dto.getExercicio(), dto.getIdRocada()));

    this.validateDebitoGeradoParaTodosCadastros(rocada);

    GerarComunicadoRequest request = new GerarComunicadoRequest();
    request.setUsuario(SecurityUtils.getUserAise());
    request.setTipoNotificacao(dto.getTipoNotificacao());
    request.setDescricao(String.format("Comunicado para a Roçada %d/%d. Vínculo %d-%s",
      rocada.getId().getRocada(),
      rocada.getId().getExercicio(),
      dto.getVinculo().getId(),
      dto.getVinculo().getDescricao()));
    request.setTipoComunicadoGeracaoManual(TipoComunicadoGeracaoManual.ROCADA);
    request.setFiltrosCamposDinamicos(buildFiltrosComunicado(rocada.getId()));
    request.setVinculoProprietario(dto.getVinculo().getId());

    return request;
  }

  /**
   * Three filters match the Rocada's key exactly. The fourth keeps only boletos due after the day
   * the request is built.
   */
  private List<CalculoGeracaoLoteFiltroDTO> buildFiltrosComunicado(RocadaId rocadaId) {
    return List.of(
      createFiltroComunicado(TABLE_ROCADA, "ENTIDADE", "Entidade", String.valueOf(rocadaId.getEntidade()), TipoCampo.INTEIRO, Operador.IGUAL),
      createFiltroComunicado(TABLE_ROCADA, "EXERCICIO", "Exercício", String.valueOf(rocadaId.getExercicio()), TipoCampo.INTEIRO, Operador.IGUAL),
      createFiltroComunicado(TABLE_ROCADA, "ROCADA", "Roçada", String.valueOf(rocadaId.getRocada()), TipoCampo.INTEIRO, Operador.IGUAL),
      createFiltroComunicado(TABLE_BLOQUETO, "DATAVENCIMENTO", "Data Vencimento", LocalDate.now().toString(), TipoCampo.DATA, Operador.MAIOR)
    );
  }

  /**
   * Wraps a table column, its label and type into a field and pairs it with the operator and the
   * value as text.
   */
  private CalculoGeracaoLoteFiltroDTO createFiltroComunicado(String tabela, String nomeCampo, String descricao, String valor, TipoCampo tipoCampo, Operador operador) {
    CampoDetalheDTO campo = new CampoDetalheDTO();
    campo.setTabela(tabela);
    campo.setNome(nomeCampo);
    campo.setDescricao(descricao);
    campo.setTipo(tipoCampo);

    CalculoGeracaoLoteFiltroDTO filtro = new CalculoGeracaoLoteFiltroDTO();
    filtro.setOperador(operador);
    filtro.setValor(valor);
    filtro.setCampo(campo);

    return filtro;
  }

  /**
   * Loads the Rocada by key and stores the comunicado's id and exercise on it, then saves it. The
   * save goes through beforeSave again, which keeps the existing key.
   */
  public void saveComunicado(Long entidade, Long exercicio, Long idRocada, Comunicado comunicado) {
    Rocada rocada = this.findOne(buildRocadaId(entidade, exercicio, idRocada));
    rocada.setIdComunicado(comunicado.getId().getIdComunicado());
    rocada.setExercicioComunicado(comunicado.getId().getExercicio());

    save(rocada, null);
  }
}
