/*
 * Builds and saves tax debits (Debito) with their installments, tributos, exemptions and
 * observations along three paths: manual entry from a DTO, manual ISS entry that may merge into an
 * existing debit, and generation from a tax calculation result. The manual paths resolve the
 * Divida and correction form, fill derived fields, validate and save through DebitoService. The
 * calculation path assembles tributos from calculation results, picks installments from a fixed
 * due date, a custom map or a due-date group, applies minimum-value rules and saves. It also
 * splits a total into installment DTOs, and copies a debit with all its children to another
 * cadastro and subdívida. Several paths call setChildrenId after children are attached and before
 * the save.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.GerarDebitoDividaDTO;
import br.com.ralronex.tributos.calculo.dto.GerarDebitoDividaResponseDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.service.CalculoTabelaValores;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.DebitoTributoIsencaoId;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.GeracaoDebitoManualException;
import br.com.ralronex.tributos.util.CalculoUtils;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import io.jsonwebtoken.lang.Assert;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.openl.util.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GeraDebitoService {
    /**
     * Added to the competence month (1 to 12) to form ISS homologado subdívidas, so these range
     * from 101 to 112.
     */
    private static final long SUBDIVIDA_ISS_HOMOLOGADO_BASE = 100L;

    private final CadastroGeralService cadastroGeralService;
    private final ContextService contextService;
    private final DividaService dividaService;
    private final FormaCorrecaoService formaCorrecaoService;
    private final DebitoService debitoService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoParcelaService debitoParcelaService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final PermissoesDividaService permissoesDividaService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final HistoricoAtendimentoService historicoAtendimentoService;
    private final ParametroGeralService parametroGeralService;
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;
    private final CalculoTributoRepository calculoTributoRepository;

    public GeraDebitoService(
            CadastroGeralService cadastroGeralService,
            ContextService contextService,
            DividaService dividaService,
            FormaCorrecaoService formaCorrecaoService,
            DebitoService debitoService,
            SituacaoParcelaService situacaoParcelaService,
            DebitoParcelaService debitoParcelaService,
            DebitoParcelaTributoService debitoParcelaTributoService,
            PermissoesDividaService permissoesDividaService,
            ParametroEntidadeExercicioService parametroEntidadeExercicioService,
            ValidaDataMovimentacaoService validaDataMovimentacaoService, HistoricoAtendimentoService historicoAtendimentoService, ParametroGeralService parametroGeralService, CalculoTributoExecucaoService calculoTributoExecucaoService, CalculoTributoRepository calculoTributoRepository) {
        this.cadastroGeralService = cadastroGeralService;
        this.contextService = contextService;
        this.dividaService = dividaService;
        this.formaCorrecaoService = formaCorrecaoService;
        this.debitoService = debitoService;
        this.situacaoParcelaService = situacaoParcelaService;
        this.debitoParcelaService = debitoParcelaService;
        this.debitoParcelaTributoService = debitoParcelaTributoService;
        this.permissoesDividaService = permissoesDividaService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
        this.historicoAtendimentoService = historicoAtendimentoService;
        this.parametroGeralService = parametroGeralService;
        this.calculoTributoExecucaoService = calculoTributoExecucaoService;
        this.calculoTributoRepository = calculoTributoRepository;
    }

    /**
     * Delegates through this rather than through the Spring proxy, so only this method's
     * transaction settings apply; with noRollbackFor = Exception.class an exception thrown on the
     * manual path does not by itself mark the transaction for rollback.
     */
    @Transactional(noRollbackFor = Exception.class)
    public DebitoIdDTO geraDebitoManualSanepar(DebitoManualDTO debitoManualDTO) {
        return this.geraDebitoManual(debitoManualDTO);
    }

    /**
     * Same pattern as the wrapper above, for the ISS path: the self-call keeps geraDebitoManualIss
     * inside this transaction, which thrown exceptions do not mark for rollback.
     */
    @Transactional(noRollbackFor = Exception.class)
    public List<Debito> geraDebitoManualPgfn(DebitoManualIssDTO debitoManualIssDTO) {
        return this.geraDebitoManualIss(debitoManualIssDTO);
    }

    @Transactional
    public DebitoIdDTO geraDebitoManual(DebitoManualDTO debitoManualDTO) {
        // The entity comes from the request context; the exercise prefers the DTO's value and
        // falls back to the context's current exercise, and it drives the Divida and
        // correction-form lookups below.
        Long entidadePrincipal = contextService.getEntidadePrincipal();

        Long exercicioAtual = Objects.nonNull(debitoManualDTO.getExercicio()) ?
                debitoManualDTO.getExercicio() :
                contextService.getExercicioAtual();

        // Rejects a launch date that the movement-date rules for this entity do not allow, before
        // anything is built.
        this.validaDataMovimentacaoService.validaMesEDia(entidadePrincipal, debitoManualDTO.getDataLancamento());

        // User resolution order: the DTO's user, then the logged-in user from SecurityUtils, then
        // the literal WEB; the same value goes to toEntity and is set on the debit again once its
        // subdívida is settled.
        String usuario =  Optional.ofNullable(debitoManualDTO.getUsuario())
        		.orElse(Optional.ofNullable(SecurityUtils.getUserAise()).orElse("WEB"));
        
        Debito debito = debitoManualDTO.toEntity(entidadePrincipal, usuario);
        // A subdívida supplied by the caller is kept; only a missing one is drawn from the
        // next-value sequence for the DTO's key.
        if (Objects.isNull(debito.getSubDivida())) {
            debito.setSubDivida(getNextSubdivida(NextSubdividaValueParams.of(debitoManualDTO)));
        }

        // Derived fields are filled before the lookups: first-installment date, children keys, and
        // the installment count, which equals the number of DTO parcels (three parcels give
        // numeroParcela 3).
        debito.setDataPrimeiraParcela();
        debito.setChildrenId();
        debito.setNumeroParcela(Long.valueOf(debitoManualDTO.getParcelas().size()));
        debito.setUsuario(usuario);
        
        // The Divida is looked up with the debit's guiaRecolhimento as the dívida number and the
        // resolved exercise; no match throws dividaNotFound.
        Divida divida = this.dividaService
                .findByEntidadeAndExercicioAndDivida(debito.getEntidade(), exercicioAtual, debito.getGuiaRecolhimento())
                .orElseThrow(() -> GeracaoDebitoManualException.dividaNotFound(debito.getEntidade(), exercicioAtual, debito.getGuiaRecolhimento()));

        // Without an explicit correction form the Divida's default for this entity and exercise is
        // used; an explicit id that does not exist throws formaCorrecaoNotFound.
        if (Objects.isNull(debitoManualDTO.getFormaCorrecao())) {
            debito.setFormaCorrecao(this.formaCorrecaoService.getFormaCorrecaoPadrao(divida.getId(), entidadePrincipal, exercicioAtual));
        } else {
            debito.setFormaCorrecao(this.formaCorrecaoService.findById(debitoManualDTO.getFormaCorrecao())
                    .orElseThrow(() -> GeracaoDebitoManualException.formaCorrecaoNotFound(debitoManualDTO.getFormaCorrecao())));
        }

        // Either source is enough: a constituted Divida forces constitution even when the DTO does
        // not ask for it.
        debito.setConstituido(this.deveConstituirDebitoManual(debitoManualDTO, divida));

        // Splits tributos across installments, using the entry percentage only when one above zero
        // is given and there are at least two installments.
        this.usePercentualEntradaGeracaoDebitoParcelaTributo(debito, divida.getPermiteLancarValorZero(), debitoManualDTO.getPercentualEntrada(), debitoManualDTO.getParcelas().size());

        // Each installment gets its new-debit situation from its current situation and total
        // value, plus a back-reference to the debit; this runs after the split above.
        debito.getParcelas().forEach(debitoParcela -> {
            debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()));
            debitoParcela.setDebito(debito);
        });

        // Validation runs on the fully built debit just before the save, so a failure here stops
        // before DebitoService.save is reached.
        this.validaDebitoManual(debito, divida, debitoManualDTO.getValidaPermissaoDivida());

        Debito savedDebito = this.debitoService.save(debito);

        // The service history record is written only after the save returns, quoting the new debit
        // id.
        this.historicoAtendimentoService
                .createHistoricoAtendimento(String.format("Debito gerado id %s", savedDebito.getId()), TipoAcaoAtendimento.GERACAO_DEBITO);

        // The returned key carries the Divida's number, not its id, alongside the saved debit's
        // own key fields.
        return DebitoIdDTO.of(savedDebito.getId(), savedDebito.getEntidade(), savedDebito.getExercicio(), savedDebito.getTipoCadastro(), savedDebito.getCadastroGeralId(), divida.getDivida(), savedDebito.getSubDivida());
    }

    public boolean deveConstituirDebitoManual(DebitoManualDTO debitoManualDTO, Divida divida) {
        return divida.isConstituido() || debitoManualDTO.constituiDebito();
    }

    @Transactional
    public List<Debito> geraDebitoManualIss(DebitoManualIssDTO debitoManualIssDTO) {
        // Validates the launch date and cadastro type, resolves Divida, correction form and
        // cadastro, then lets the DTO expand into one or more debits, each merged or created by
        // processDebitoIss and saved in list order.
        Long entidade = contextService.getEntidadePrincipal();
        this.validaDataMovimentacaoService.validaMesEDia(entidade, debitoManualIssDTO.getDataLancamento());

        // Only an explicit FALSE blocks the cadastro type; a null answer lets it through.
        if (Boolean.FALSE.equals(debitoManualIssDTO.getTipoCadastro().permiteEmissaoDebitoISS())) {
            throw GeracaoDebitoManualException.tipoCadastroInvalido(debitoManualIssDTO.getTipoCadastro());
        }

        final Divida divida = this.dividaService.findByEntidadeAndExercicioAndDivida(entidade, debitoManualIssDTO.getExercicio(), debitoManualIssDTO.getDivida())
                .orElseThrow(() -> GeracaoDebitoManualException
                        .dividaNotFound(entidade, debitoManualIssDTO.getExercicio(), debitoManualIssDTO.getDivida()));

        FormaCorrecao formaCorrecao;
        if (Objects.isNull(debitoManualIssDTO.getFormaCorrecao())) {
            // Same default-or-explicit correction form rule as the manual path, but with the
            // exercise taken from the DTO.
            formaCorrecao = this.formaCorrecaoService.getFormaCorrecaoPadrao(divida.getId(), contextService.getEntidadePrincipal(), debitoManualIssDTO.getExercicio());
        } else {
            formaCorrecao = this.formaCorrecaoService.findById(debitoManualIssDTO.getFormaCorrecao())
                    .orElseThrow(() -> GeracaoDebitoManualException.formaCorrecaoNotFound(debitoManualIssDTO.getFormaCorrecao()));
        }

        // The cadastro must exist for the DTO's type and number, otherwise cadastroNotFound is
        // thrown before any debit is built.
        Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(debitoManualIssDTO.getTipoCadastro().getValue()), debitoManualIssDTO.getCadastroGeral());

        if(cadastroGeral.isEmpty()) throw GeracaoDebitoManualException.cadastroNotFound(debitoManualIssDTO.getTipoCadastro().getValue(), debitoManualIssDTO.getCadastroGeral());

        // The fine and interest flag is read once and passed to toEntity and to every
        // processDebitoIss call, so all debits of one request use the same setting.
        Boolean isMultaJurosHabilitadoParaSuperSimples = this.isMultaJurosHabilitadoParaSuperSimples();

        List<Debito> debitosGerados = debitoManualIssDTO.toEntity(entidade, SecurityUtils.getUserAise(), isMultaJurosHabilitadoParaSuperSimples);

        // A generated debit may come back as an existing debit with the new installment merged in,
        // so the returned list can hold debits saved before this call.
        return debitosGerados.stream()
                .map(debitoGerado -> {
                    Debito debito = processDebitoIss(entidade, debitoGerado, formaCorrecao, divida, debitoManualIssDTO, isMultaJurosHabilitadoParaSuperSimples);

                    this.debitoService.save(debito);

                    return debito;
                })
                .collect(Collectors.toList());
    }

    /**
     * When the debit already has a DebitoTributo for the tributo, its base and value grow by the
     * given amounts; otherwise a new one is built from the parcel DTO with sequence size plus one
     * (a debit with 2 tributos gets 3), and setChildrenId is rerun after it is added.
     */
    private void updateJurosMultaOrAdiciona(Debito debito, Tributo tributo, DebitoManualParcelaDTO parcelaDTO, BigDecimal valorBaseCalculo, BigDecimal valor) {
        debito.getDebitoTributoByTributo(tributo.getTributo())
                .ifPresentOrElse(
                        debitoTributo -> {
                            debitoTributo.setValorBaseCalculo(debitoTributo.getValorBaseCalculo().add(valorBaseCalculo));
                            debitoTributo.setValorTributo(debitoTributo.getValorTributo().add(valor));
                        },
                        () -> {
                            Integer tributoaSize = debito.getTributos().size();

                            DebitoTributo debitoTributo = parcelaDTO.toDebitoTributo(tributo, valor, Long.valueOf(++tributoaSize));
                            debito.getTributos().add(debitoTributo);
                            debito.setChildrenId();
                        }
                );
    }

    /**
     * Merges one new ISS installment into an existing debit: the DTO's tributo must already be on
     * the debit (else tributoNaoExisteNoDebito), its base and value grow by the chosen parcel
     * DTO's amounts, and fine and interest tributos are updated when a mirror entry exists and the
     * flag is on.
     */
    private Debito addParcelaDebitoISS(Debito debito, DebitoManualIssDTO debitoManualIssDTO, DebitoParcela debitoParcela, Boolean isMultaJurosHabilitadoParaSuperSimples) {
        String tributoId = debitoManualIssDTO.getTributo().getTypedId().getTributo();

        DebitoTributo tributo = debito.getDebitoTributoByTributo(tributoId)
                .orElseThrow(() -> GeracaoDebitoManualException.tributoNaoExisteNoDebito(tributoId, debito.getId()));

        DebitoManualParcelaDTO parcelaDTO = this.getDebitoManualParcelaDTO(debitoManualIssDTO);

        tributo.setValorBaseCalculo(tributo.getValorBaseCalculo().add(parcelaDTO.getValorBaseCalculo()));
        tributo.setValorTributo(tributo.getValorTributo().add(parcelaDTO.getValor()));


        // Only the first mirror of the tributo is considered; with no mirror, fine and interest
        // are left untouched.
        debitoManualIssDTO.getTributo().getEspelhamentos().stream()
                .findFirst()
                .ifPresent(dividaTributoEspelho -> {
                    if(isMultaJurosHabilitadoParaSuperSimples) {
                        updateJurosMultaOrAdiciona(debito, dividaTributoEspelho.getTributoJuros(), parcelaDTO, parcelaDTO.getValorBaseCalculo(), parcelaDTO.getJuros());

                        updateJurosMultaOrAdiciona(debito, dividaTributoEspelho.getTributoMulta(), parcelaDTO, parcelaDTO.getValorBaseCalculo(), parcelaDTO.getMulta());
                    }
                });

        // Edge Case -> Parcela única de ISS
        // Considerar a parcela única do debito passado
        debitoParcela.setDebitoAndUpdateIdParcela(debito);
        // The installment was re-keyed onto the existing debit just above, so its situation is
        // recomputed for its own total.
        debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()));

        atualizaReferenciaDebitoParcela(debitoParcela, parcelaDTO);

        //  validação caso em que a parcela do debito está vindo com data
        // antes da data de lançamento do debito
        if(debitoParcela.getDataLancamento() != null) {
            // A launch date earlier than the debit's is raised to the debit's date, and the
            // resulting date is still checked against the movement-date rules.
            if(debitoParcela.getDataLancamento().isBefore(debito.getDataLancamento()))
                debitoParcela.setDataLancamento(debito.getDataLancamento());
            this.validaDataMovimentacaoService.validaMesEDia(debito.getEntidade(), debitoParcela.getDataLancamento());
        }

        // The installment and its tributos are saved explicitly because they join a debit that
        // already exists; then the count is recalculated from the enlarged list and the debit is
        // validated against its own Divida.
        this.debitoParcelaService.save(debitoParcela, null);
        this.debitoParcelaTributoService.saveAll(debitoParcela.getTributos());

        debito.getParcelas().add(debitoParcela);
        debito.setNumeroParcela();

        debito.validaGeracaoDebitoManual(debito.getDivida());

        // Observations from the DTO are appended with the current user, and setObservacoesId is
        // called after the append to assign their ids.
        if (Objects.nonNull(debitoManualIssDTO.getObservacoes())) {
            debitoManualIssDTO.getObservacoes().stream().map(observacao -> observacao.toEntity(SecurityUtils.getUserAise()))
                    .forEach(debito.getObservacoes()::add);
            debito.setObservacoesId();
        }

        return debito;
    }

    /**
     * Reference year and month are copied only when the DTO's year is later than the current
     * context exercise; with exercise E, year E+1 is applied, while year E or earlier leaves the
     * installment unchanged.
     */
    private void atualizaReferenciaDebitoParcela(DebitoParcela debitoParcela, DebitoManualParcelaDTO parcelaDTO) {
        if (Objects.nonNull(parcelaDTO.getAnoReferencia()) && parcelaDTO.getAnoReferencia() > this.contextService.getExercicioAtual()) {
            debitoParcela.setAnoReferencia(parcelaDTO.getAnoReferencia());
            debitoParcela.setMesReferencia(parcelaDTO.getMesReferencia());
        }
    }

    /**
     * With automatic settlement the first DTO parcel is taken directly; otherwise the first
     * parcel's number is looked up through getParcelaByNumeroParcela, which throws parcelaNotFound
     * when absent. An empty parcel list fails on either branch.
     */
    private DebitoManualParcelaDTO getDebitoManualParcelaDTO(DebitoManualIssDTO debitoManualIssDTO) {
        DebitoManualParcelaDTO parcelaDTO;

        if (Boolean.TRUE.equals(debitoManualIssDTO.getBaixaAutomatica())) {
            // Edge Case -> Parcela única de ISS
            parcelaDTO = debitoManualIssDTO.getParcelas().get(0);
        } else {
            Long numeroParcela = debitoManualIssDTO.getParcelas().getFirst().getParcela();
            parcelaDTO = debitoManualIssDTO.getParcelaByNumeroParcela(numeroParcela)
                    .orElseThrow(() -> GeracaoDebitoManualException.parcelaNotFound(numeroParcela));
        }
        return parcelaDTO;
    }

    /**
     * Module-wide flag deciding whether setAttributesDebitoISS runs the estimated and
     * civil-society ISS check.
     */
    private boolean getIntegradoFintel(){
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.INTEGRADO_FINTEL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * For a debit whose dívida number equals either configured dívida, a debit with the same
     * composite key must already exist, otherwise debitoISSEstimadoOuSociedadeCivilNaoEncontrado
     * is thrown; the civil-society parameter is read only when the first comparison fails, and
     * reading the estimated one throws when it is not configured.
     */
    private void validaDebitoISSEstimadoESociedadeCivil(Debito debito){
        if(debito.getDivida().getDivida().equals(getDividaIssEstimado()) ||
                debito.getDivida().getDivida().equals(getDividaIssSociedadeCivil())){
            Optional<Debito> match = this.debitoService.findByCompositeKey(
                    debito.getEntidade(),
                    debito.getExercicio(),
                    debito.getTipoCadastro(),
                    debito.getCadastroGeralId(),
                    debito.getDivida().getDivida(),
                    debito.getSubDivida());
            if(match.isEmpty()){
                throw GeracaoDebitoManualException.debitoISSEstimadoOuSociedadeCivilNaoEncontrado();
            }
        }
    }
    
    /**
     * Reads a tax-module parameter as a dívida number; a missing parameter or a value of 0 throws
     * IllegalArgumentException naming the parameter, and a non-numeric value fails in
     * Long.valueOf.
     */
    public Long getDivida(ParametroEntidadeExercicioEnum parametro) {
		return parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, parametro)
				.map(ParametroEntidadeExercicio::getValor).map(Long::valueOf).filter(valor -> valor != 0).orElseThrow(
						() -> new IllegalArgumentException("O Parâmetro " + parametro.getValue() + " deve estar configurado"));
	}
    
    public Long getDividaIssEstimado() {
        return getDivida(ParametroEntidadeExercicioEnum.DIVIDA_BAIXA_ISS_ESTIMADO);
	}

    public Long getDividaIssSociedadeCivil() {
        return getDivida(ParametroEntidadeExercicioEnum.DIVIDA_BAIXA_ISS_SOCIEDADECIVIL);
	}

    /**
     * Prepares a new ISS debit: user, correction form, constitution taken from the Divida, and the
     * Divida itself; every installment then gets the reference from the same parcel DTO and a
     * recomputed situation.
     */
    private Debito setAttributesDebitoISS(Debito debito, FormaCorrecao formaCorrecao, Divida divida, DebitoManualIssDTO debitoManualIssDTO) {
        debito.setUsuario(SecurityUtils.getUserAise());
        debito.setFormaCorrecao(formaCorrecao);
        debito.setConstituido(divida.isConstituido());
        debito.setDivida(divida);
        debito.getParcelas().forEach(debitoParcela -> {
            DebitoManualParcelaDTO parcelaDTO = this.getDebitoManualParcelaDTO(debitoManualIssDTO);
            atualizaReferenciaDebitoParcela(debitoParcela, parcelaDTO);        
            debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()));
        });

        // Children keys are set before validation, and the estimated and civil-society check runs
        // last, only when the integration flag is on.
        debito.setChildrenId();

        debito.validaGeracaoDebitoManual(divida);

        if(getIntegradoFintel()){
            this.validaDebitoISSEstimadoESociedadeCivil(debito);
        }

        return debito;
    }

    /**
     * Checks in order that the cadastro exists, that the debit's user may use the dívida when
     * validaPermissaoDivida is TRUE (null or FALSE skips it), and the debit's own rules for the
     * Divida.
     */
    private void validaDebitoManual(Debito debito, Divida divida, Boolean validaPermissaoDivida) {
        Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(debito.getTipoCadastro()), debito.getCadastroGeralId());

        if(cadastroGeral.isEmpty()) throw GeracaoDebitoManualException.cadastroNotFound(debito.getTipoCadastro(), debito.getCadastroGeralId());

        if (Boolean.TRUE.equals(validaPermissaoDivida)) {
            this.permissoesDividaService.validaPermissaoDividaByUsuario(divida.getEntidade(), divida.getExercicio(), divida.getDivida(), debito.getUsuario());
        }

        debito.validaGeracaoDebitoManual(divida);
    }

    /**
     * Splits the net total, the sum of each tributo's value minus its waiver, into
     * quantidadeParcelas DTOs with situation 1. For 3 installments starting at parcel 5 the
     * numbers are 5, 6 and 7, due at the initial date plus 0, 1 and 2 months.
     */
    public List<DebitoManualParcelaDTO> gerarParcelas(GerarParcelasDebitoDTO gerarParcelasDebitoDTO) {
        List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();

        BigDecimal valorTributo = gerarParcelasDebitoDTO.getTributos().stream()
                .map(tributo -> tributo.getValorTributo().subtract(tributo.getValorRenuncia()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        for (int indice = 0; indice < gerarParcelasDebitoDTO.getQuantidadeParcelas(); ++indice) {
            DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
            parcela.setSituacao(1L);

            BigDecimal valorParcela;
            // Index 0 uses divideESomaValorDiferenca and the others divideETruncaValor, both over
            // the full total and count, so only the first installment differs in how the division
            // result is adjusted.
            if (indice == 0) {
                valorParcela = CalculoUtils.divideESomaValorDiferenca(valorTributo, gerarParcelasDebitoDTO.getQuantidadeParcelas().intValue(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
            } else {
                valorParcela = CalculoUtils.divideETruncaValor(valorTributo, gerarParcelasDebitoDTO.getQuantidadeParcelas().intValue(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
            }

            parcela.setValor(valorParcela);
            parcela.setParcela(gerarParcelasDebitoDTO.getParcelaInicial() + indice);
            // plusMonths keeps the day of month when it exists and clamps it to the month's last
            // day otherwise.
            parcela.setDataVencimento(gerarParcelasDebitoDTO.getDataVencimentoInicial().plusMonths(indice));

            int finalIndice = indice;
            // A correction date is set only when an initial one is given, shifted by the same
            // months as the due date; finalIndice is an effectively final copy of the loop index
            // for the lambda.
            Optional.ofNullable(gerarParcelasDebitoDTO.getDataCorrecaoInicial())
                    .map(data -> data.plusMonths(finalIndice))
                    .ifPresent(parcela::setDataCorrecao);

            parcelas.add(parcela);
        }

        return parcelas;
    }

    /**
     * Like gerarParcelas, but the first installment is an entry worth a percentage of the net
     * total and the later ones share the rest. A percentage of 30 becomes 0.3; with 4 installments
     * the other 3 each get divideETruncaValor of the remainder by 3.
     */
    public List<DebitoManualParcelaDTO> gerarParcelasComPercentualDeEntrada(GerarParcelasDebitoDTO gerarParcelasDebitoDTO) {
        List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();

        BigDecimal valorTributo = gerarParcelasDebitoDTO.getTributos().stream()
                .map(tributo -> tributo.getValorTributo().subtract(tributo.getValorRenuncia()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Dividing by 100 always terminates, so BigDecimal.divide without a scale does not throw
        // here.
        BigDecimal percentualEntrada = gerarParcelasDebitoDTO.getPercentualEntrada().divide(BigDecimal.valueOf(100));
        // Count of installments after the entry, used as the divisor for the remainder.
        int quantidadeParcelas = gerarParcelasDebitoDTO.getQuantidadeParcelas().intValue() - 1;

        for (int indice = 0; indice < gerarParcelasDebitoDTO.getQuantidadeParcelas(); ++indice) {
            DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
            parcela.setSituacao(1L);

            BigDecimal valorParcela;
            if (indice == 0) {
                valorParcela = CalculoUtils.divideESomaValorDiferencaComEntrada(
                        valorTributo,
                        percentualEntrada,
                        quantidadeParcelas,
                        CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
                // From here on valorTributo is the remainder after the entry, so later
                // installments divide only that.
                valorTributo = valorTributo.subtract(valorParcela);
            } else {
                valorParcela = CalculoUtils.divideETruncaValor(
                        valorTributo, quantidadeParcelas, CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
            }

            parcela.setValor(valorParcela);
            parcela.setParcela(gerarParcelasDebitoDTO.getParcelaInicial() + indice);
            // No correction date is set on this path.
            parcela.setDataVencimento(gerarParcelasDebitoDTO.getDataVencimentoInicial().plusMonths(indice));

            parcelas.add(parcela);
        }

        return parcelas;
    }

    /**
     * Delegates to DebitoService for the next subdívida value for the given key.
     */
    private Long getNextSubdivida(NextSubdividaValueParams nextSubdividaValueParams) {
        return this.debitoService.getNextValueSubdivida(nextSubdividaValueParams);
    }

    /**
     * Decides for one generated ISS debit whether it is new or merged. ISS homologado debits may
     * first get a subdívida from the due date; then a debit with the same composite key is looked
     * up. An existing debit under a payment plan (parcelado or reparcelado) is left alone and the
     * generated one gets another subdívida; any other existing debit receives the generated
     * debit's first installment; with no match the generated debit is prepared as new.
     */
    private Debito processDebitoIss(Long entidade, Debito debitoGerado, FormaCorrecao formaCorrecao, Divida divida, DebitoManualIssDTO debitoManualIssDTO, Boolean isMultaJurosHabilitadoParaSuperSimples) {
        boolean isIssHomologado = TipoDivida.ISS_HOMOLOGADO.equals(divida.getTipoDivida());

        if (isIssHomologado) {
            debitoGerado.setSubDivida(this.resolveSubDividaInicialIssHomologado(divida, debitoGerado));
        }

        Optional<Debito> match = this.debitoService.findByCompositeKey(entidade, debitoGerado.getExercicio(), debitoGerado.getTipoCadastro(), debitoGerado.getCadastroGeralId(), debitoManualIssDTO.getDivida(), debitoGerado.getSubDivida());

        if (match.isPresent() && match.get().isParceladoOrReparcelado()) {
            // ISS homologado asks DebitoService for its next homologado subdívida starting from
            // the current one; other dívidas draw from the generic next-value sequence.
            Long novaSubDivida = isIssHomologado
                    ? this.debitoService.getNextSubDividaIssHomologado(entidade, debitoGerado.getExercicio(), debitoGerado.getTipoCadastro(),
                    debitoGerado.getCadastroGeralId(), debitoManualIssDTO.getDivida(), debitoGerado.getSubDivida())
                    : getNextSubdivida(NextSubdividaValueParams.of(debitoGerado.getTipoCadastro(), debitoGerado.getCadastroGeralId(),
                    debitoGerado.getExercicio(), debitoManualIssDTO.getDivida()));

            debitoGerado.setSubDivida(novaSubDivida);
            return setAttributesDebitoISS(debitoGerado, formaCorrecao, divida, debitoManualIssDTO);
        }

        // On a merge the existing debit, not the generated one, is returned and then saved by the
        // caller.
        return match
                .map(debitoMatch -> this.addParcelaDebitoISS(debitoMatch, debitoManualIssDTO, debitoGerado.getParcelas().getFirst(), isMultaJurosHabilitadoParaSuperSimples))
                .orElseGet(() -> setAttributesDebitoISS(debitoGerado, formaCorrecao, divida, debitoManualIssDTO));
    }

    /**
     * Only when the Divida derives subdívida from the due date is it recomputed from the first
     * installment; otherwise the generated value stands.
     */
    private Long resolveSubDividaInicialIssHomologado(Divida divida, Debito debitoGerado) {
        if (Boolean.TRUE.equals(divida.getSubDividaPeloVencimento())) {
            return calcularSubDividaIssHomologado(debitoGerado.getParcelas().getFirst().getDataVencimento());
        }
        return debitoGerado.getSubDivida();
    }

    /**
     * The competence month is the one before the due month, wrapping January to December: due in
     * January gives 100 + 12 = 112, due in May gives 100 + 4 = 104.
     */
    private Long calcularSubDividaIssHomologado(LocalDate dataVencimento) {
        int mes = dataVencimento.getMonthValue();
        int mesCompetencia = mes == 1 ? 12 : mes - 1;

        return SUBDIVIDA_ISS_HOMOLOGADO_BASE + (long) mesCompetencia;
    }

    /**
     * Chooses the due-date group for a calculated debit; Assert.notEmpty throws
     * IllegalArgumentException when the Divida has none. A group chosen by maximum debit value
     * wins; next, when both a value table and a calculator exist, the table result for the debit
     * total selects the group with that number, falling back to the first; otherwise the first
     * group is used.
     */
    private DividaGrupoVencimento getGrupoVencimentoCalculo(Debito debito, CalculoTabelaValores calculoTabelaValores) {
        Divida divida = debito.getDivida();
        Assert.notEmpty(divida.getGruposVencimento(), String.format("Dívida %d sem grupo de vencimento configurado.", divida.getDivida()));

        if (Boolean.TRUE.equals(divida.temGrupoVencimentoComValorDebitoConfigurado())) {
            return divida.getGrupoVencimentoByValorMaximo(debito.getValorTotalDebito());
        }
        else if (Objects.nonNull(divida.getTabelaValor()) && Objects.nonNull(calculoTabelaValores)) {
            // longValue drops any fraction of the table result, so 2.7 selects group 2.
            Long grupoVencimento = calculoTabelaValores.calculaTabelaValores(divida.getTabelaValor().getNome(), debito.getValorTotalDebito()).longValue();
            return divida.getGruposVencimento()
                    .stream()
                    .filter(gv -> Objects.equals(gv.getGrupoVencimento(), grupoVencimento))
                    .findAny()
                    .orElse(divida.getGruposVencimento().get(0));
        }

        return divida.getGruposVencimento().get(0);
    }

    /**
     * Recomputes each installment's situation from its own total, since calculation installments
     * are created with the situation derived for a value of one.
     */
    private void verifySituacaoParcelaDebitoIsento(Debito debito) {
        debito.getParcelas()
                .forEach(debitoParcela -> debitoParcela
                        .setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal())));
    }

    /**
     * Builds a single installment with a full key numbered by getNextNumeroParcela and due on the
     * given date, and marks the debit constituted regardless of the constituido value set earlier
     * in generateDebitoCalculo.
     */
    private List<DebitoParcela> generateDebitoParcelaWithDataVencimentoPersonalizadaAndConstituir(LocalDate dataVencimento, Debito debito, SituacaoParcela situacaoParcela) {
        DebitoParcela parcela = new DebitoParcela();
        DebitoParcelaId parcelaId = DebitoParcelaId.builder()
                .exercicio(debito.getExercicio())
                .divida(debito.getDivida().getId())
                .tipoCadastro(debito.getTipoCadastro())
                .cadastroGeral(debito.getCadastroGeralId())
                .entidade(debito.getEntidade())
                .subDivida(debito.getSubDivida())
                .parcela(debito.getNextNumeroParcela())
                .build();
        parcela.setId(parcelaId);
        parcela.setDataVencimento(dataVencimento);
        parcela.setDataLancamento(debito.getDataLancamento());
        parcela.setSituacaoLegal(SituacaoLegal.NO_EXERCICIO);
        parcela.setSituacaoDebito(situacaoParcela);
        parcela.setDebito(debito);
        parcela.setDataSituacao(debito.getDataLancamento());
        debito.setConstituido(true);
        return List.of(parcela);
    }

    /**
     * One installment per parcel of the due-date group, due on the group's payment date; only the
     * parcel number is set in the key, and generateDebitoCalculo calls setChildrenId before
     * saving.
     */
    private List<DebitoParcela> generateDebitoParcela(Debito debito, SituacaoParcela situacaoParcela, DividaGrupoVencimento grupoVencimento) {
        return grupoVencimento.getParcelas()
                .stream()
                .map(dividaGrupoVencimentoParcela -> {
                    DebitoParcela parcela = new DebitoParcela();
                    DebitoParcelaId parcelaId = new DebitoParcelaId();
                    parcelaId.setParcela(dividaGrupoVencimentoParcela.getParcela());
                    parcela.setId(parcelaId);
                    parcela.setDataVencimento(dividaGrupoVencimentoParcela.getDataPagamento());
                    parcela.setDataLancamento(debito.getDataLancamento());
                    parcela.setSituacaoLegal(SituacaoLegal.NO_EXERCICIO);
                    parcela.setSituacaoDebito(situacaoParcela);
                    parcela.setDebito(debito);
                    parcela.setDataSituacao(debito.getDataLancamento());
                    return parcela;
                })
                .collect(Collectors.toList());
    }

    /**
     * Calculation entry without a fixed due date, alvará note or custom dates, with constitution
     * false.
     */
    public Debito generateDebitoCalculo(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores) {
        return this.generateDebitoCalculo(calculoCadastro, entidade, calculoTabelaValores, null, null, false, Collections.emptyMap());
    }
    
    /**
     * Calculation entry with custom due dates keyed by installment number.
     */
    public Debito generateDebitoCalculo(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores
    		, Map<Long, LocalDate> vencimentosCustomizados) {
        return this.generateDebitoCalculo(calculoCadastro, entidade, calculoTabelaValores, null, null, false, vencimentosCustomizados);
    }

    /**
     * Calculation entry with an optional fixed due date, alvará observation and constitution flag.
     */
    public Debito generateDebitoCalculo(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores, LocalDate dataVencimento, String observacaoAlvara, Boolean constituido) {
        return this.generateDebitoCalculo(calculoCadastro, entidade, calculoTabelaValores, dataVencimento, observacaoAlvara, constituido, Collections.emptyMap());
    }
    
    /**
     * Builds and saves a debit from one calculation cadastro. Each result becomes a DebitoTributo
     * whose values also include matching results of englobado cadastros; installments come from
     * buildParcelas, then minimum-value rules, the tributo split, situation recomputation and
     * minimum installment checks run in that order before observations, keys and count are set.
     */
    private Debito generateDebitoCalculo(CalculoCadastro calculoCadastro, Long entidade, CalculoTabelaValores calculoTabelaValores, LocalDate dataVencimento, String observacaoAlvara, Boolean constituido, Map<Long, LocalDate> vencimentosCustomizados) {
        // A provisional situation for a positive value; verifySituacaoParcelaDebitoIsento later
        // recomputes it per installment.
        SituacaoParcela situacaoParcela = this.situacaoParcelaService.getSituacaoParcelaNovoDebito(null, BigDecimal.ONE);
        // The minimum-value exemption parameter is read for the calculation's exercise and applied
        // once the installments exist.
        ParametroEntidadeExercicio parametroIsencaoValorMinimoDebito = this.parametroEntidadeExercicioService
                .findByExercicioAndModuloAndParametro(calculoCadastro.getCalculo().getExercicio(), ModuloEnum.MODULO_TRIBUTARIO.getValue(), ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue());

        Debito debito = new Debito();
        debito.setEntidade(entidade);
        debito.setExercicio(calculoCadastro.getCalculo().getExercicio());
        debito.setDivida(calculoCadastro.getDivida());
        debito.setTipoCadastro(calculoCadastro.getCadastro().getTipoCadastro().getValue());
        debito.setCadastroGeral(calculoCadastro.getCadastro());
        debito.setCadastroGeralId(calculoCadastro.getCadastro().getCadastroGeral());
        debito.setGuiaRecolhimento(calculoCadastro.getDivida().getDivida());
        debito.setPrograma("Calculo");
        debito.setConstituido(constituido);
        NextSubdividaValueParams nextSubdividaValueParams = NextSubdividaValueParams.of(debito.getTipoCadastro(),
                debito.getCadastroGeral().getCadastroGeral(),
                debito.getExercicio(),
                debito.getDivida().getDivida());
        // The subdívida is always drawn from the next-value sequence for cadastro type, cadastro
        // number, exercise and dívida number.
        debito.setSubDivida(this.getNextSubdivida(nextSubdividaValueParams));
        debito.setFormaCorrecao(this.formaCorrecaoService.getFormaCorrecaoPadrao(debito.getDivida().getId(), debito.getEntidade(), debito.getExercicio()));
        debito.setUsuario(SecurityUtils.getUserAise());
        debito.setDataInclusao(LocalDate.now());
        debito.setDataLancamento(calculoCadastro.getCalculo().getDataLancamento());
        calculoCadastro.getResultados()
                .forEach(tributoCalculado -> {
                    DebitoTributo tributo = new DebitoTributo();
                    DebitoTributoId tributoId = new DebitoTributoId();
                    tributoId.setTributo(tributoCalculado.getCalculoTributo().getTributo().getTributo());
                    tributo.setId(tributoId);
                    this.setValoresTributos(tributo, tributoCalculado);
                    tributo.setDebito(debito);
                    // A result with both a positive waiver and a positive exemption code gets one
                    // exemption record for the waiver; otherwise one record per deduction is
                    // created.
                    if (Boolean.TRUE.equals(deveLancarIsencaoRenuncia(tributoCalculado))) {
                        this.lancarIsencaoRenuncia(tributoCalculado, tributo);
                    } else {
                        tributoCalculado.getDeducoes().forEach(deducao -> {
                            DebitoTributoIsencaoId debitoTributoIsencaoId = new DebitoTributoIsencaoId();
                            debitoTributoIsencaoId.setIsencao(deducao.getIsencao());
                            DebitoTributoIsencao isencao = new DebitoTributoIsencao();
                            isencao.setId(debitoTributoIsencaoId);
                            isencao.setValorIsencao(deducao.getValor());
                            isencao.setTributo(tributo);
                            // Each deduction record then adds every deduction of the first
                            // same-tributo result in each englobado cadastro; own deduction 10
                            // with englobado deductions 3 and 2 gives 15.
                            calculoCadastro.getCadastrosEnglobados().forEach(debitoCadastro ->
                                    debitoCadastro.getResultados()
                                            .stream()
                                            .filter(calculoResultado -> calculoResultado.getCalculoTributo().getTributo().getTributo().equals(tributoId.getTributo()))
                                            .findFirst()
                                            .ifPresent(calculoResultado -> calculoResultado.getDeducoes().forEach(deducoes -> isencao.setValorIsencao(
                                                    isencao.getValorIsencao().add(deducoes.getValor())
                                            ))));
                            tributo.getIsencoes().add(isencao);
                        });
                    }

                    // Values of the first same-tributo result in each englobado cadastro are added
                    // onto this tributo, so 100 with englobado results 40 and 60 ends at 200.
                    calculoCadastro.getCadastrosEnglobados()
                            .forEach(debitoCadastro ->
                                    debitoCadastro.getResultados()
                                            .stream()
                                            .filter(calculoResultado -> calculoResultado.getCalculoTributo().getTributo().getTributo().equals(tributoId.getTributo()))
                                            .findFirst()
                                            .ifPresent(resultado -> this.setValoresTributos(tributo, resultado)));
                    debito.getTributos().add(tributo);
                });

        // Installments are built only after all tributos are attached, since the due-date group
        // may be chosen from the debit's total value.
        debito.setParcelas(this.buildParcelas(debito, calculoTabelaValores, situacaoParcela, dataVencimento, vencimentosCustomizados));

        // Order matters: minimum-value exemption before the tributos are split across
        // installments, situations recomputed after the split, and minimum installment value and
        // count checked last.
        debito.verifyAndApplyValorMinimoDebito(parametroIsencaoValorMinimoDebito);
        debito.setDataPrimeiraParcela();
        debito.generateDebitoParcelaTributo(Boolean.TRUE);
        this.verifySituacaoParcelaDebitoIsento(debito);
        debito.verifyAndApplyValorMinimoParcela();
        debito.verifyNumeroMinimoParcela();

        // The calculation-origin observation takes sequence 1; an alvará observation is numbered
        // after it.
        DebitoObservacaoId idObservacao = new DebitoObservacaoId();
        idObservacao.setSequencia(1L);
        Optional.ofNullable(calculoCadastro.getCalculo())
                .ifPresent(calculo -> {
                    DebitoObservacao observacao = new DebitoObservacao();
                    observacao.setId(idObservacao);
                    observacao.setDataInclusao(LocalDate.now());
                    observacao.setUsuario(SecurityUtils.getUserAise());
                    observacao.setObservacao(buildObservacaoOrigemCalculo(calculo));
                    observacao.setDebito(debito);
                    debito.getObservacoes().add(observacao);
                });

        if (StringUtils.isNotBlank(observacaoAlvara)) {
            this.setObservacaoAlvara(debito, observacaoAlvara);
        }

        // Keys and count are set after every child, observations included, is attached, right
        // before the single save.
        debito.setChildrenId();
        debito.setNumeroParcela();

        return this.debitoService.save(debito);
    }

    /**
     * Id 42 with observation X gives "Débito gerado a partir do cálculo 42. X"; no id and a blank
     * observation give "Débito gerado a partir do cálculo.".
     */
    private String buildObservacaoOrigemCalculo(Calculo calculo) {
        String complemento = StringUtils.isBlank(calculo.getObservacao()) ? "." : ". " + calculo.getObservacao();
        String idCalculo = Objects.isNull(calculo.getId()) ? "" : " " + calculo.getId();

        return String.format("Débito gerado a partir do cálculo%s%s", idCalculo, complemento);
    }

    /**
     * Adds onto the tributo's current value, base and waiver, so further calls for englobado
     * results accumulate; the waiver grows by the result's total deductions.
     */
    private void setValoresTributos(DebitoTributo tributo, CalculoResultado tributoCalculado) {
        tributo.setValorTributo(tributo.getValorTributo().add(tributoCalculado.getValor()));
        tributo.setValorBaseCalculo(tributo.getValorBaseCalculo().add(tributoCalculado.getValorBaseCalculo()));
        tributo.setValorRenuncia(tributo.getValorRenuncia().add(tributoCalculado.getValorDeducoes()));
    }

    private void setObservacaoAlvara(Debito debito, String observacaoAlvara) {
        DebitoObservacaoId idObservacao = this.getDebitoObservacaoId(debito);

        DebitoObservacao observacao = new DebitoObservacao();
        observacao.setId(idObservacao);
        observacao.setDataInclusao(LocalDate.now());
        observacao.setUsuario(SecurityUtils.getUserAise());
        observacao.setObservacao(observacaoAlvara);
        observacao.setDebito(debito);
        debito.getObservacoes().add(observacao);
    }

    /**
     * The next sequence is the observation count plus one, or 1 for a null or empty list; with the
     * calculation observation present an alvará note gets 2.
     */
    private DebitoObservacaoId getDebitoObservacaoId(Debito debito) {
        DebitoObservacaoId idObservacao = new DebitoObservacaoId();
        long proximaSequencia = this.debitoPossuiObservacoes(debito) ? debito.getObservacoes().size() + 1L : 1L;
        idObservacao.setSequencia(proximaSequencia);
        return idObservacao;
    }

    private boolean debitoPossuiObservacoes(Debito debito) {
        return debito.getObservacoes() != null && !debito.getObservacoes().isEmpty();
    }

    /**
     * Priority: a fixed due date gives one constituted installment, then a non-empty custom map,
     * then the due-date group.
     */
    private List<DebitoParcela> buildParcelas(Debito debito, CalculoTabelaValores calculoTabelaValores, SituacaoParcela situacaoParcela, LocalDate dataVencimento, Map<Long, LocalDate> vencimentosCustomizados) {
        if (Objects.nonNull(dataVencimento)) {
            return this.generateDebitoParcelaWithDataVencimentoPersonalizadaAndConstituir(dataVencimento, debito, situacaoParcela);
        }
        if (!vencimentosCustomizados.isEmpty()) {
        	return this.generateDebitoParcelaComVencimentosCustomizados(debito, situacaoParcela, vencimentosCustomizados);
        }

        DividaGrupoVencimento grupoVencimento = this.getGrupoVencimentoCalculo(debito, calculoTabelaValores);
        return this.generateDebitoParcela(debito, situacaoParcela, grupoVencimento);
    }
    
    private List<DebitoParcela> generateDebitoParcelaComVencimentosCustomizados(
    		Debito debito, SituacaoParcela situacaoParcela, Map<Long, LocalDate> vencimentosCustomizados) {
    	// Installments follow the map's keys in ascending order, so keys 3 and 1 yield
    	// installments 1 then 3, each with its own date.
    	return vencimentosCustomizados.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(entry -> {
    		DebitoParcela parcela = new DebitoParcela();
    	    DebitoParcelaId parcelaId = new DebitoParcelaId();
    	    parcelaId.setParcela(entry.getKey());
    	    parcela.setId(parcelaId);
    	    parcela.setDataVencimento(entry.getValue());
    	    parcela.setDataLancamento(debito.getDataLancamento());
    	    parcela.setSituacaoLegal(SituacaoLegal.NO_EXERCICIO);
    	    parcela.setSituacaoDebito(situacaoParcela);
    	    parcela.setDebito(debito);
    	    parcela.setDataSituacao(debito.getDataLancamento());
    	    return parcela;
    	}).collect(Collectors.toList());
    }

    /**
     * The exemption code is the result's isencao as a long, dropping any fraction; its value is
     * the result's waiver.
     */
    private void lancarIsencaoRenuncia(CalculoResultado calculoResultado, DebitoTributo tributo) {
        DebitoTributoIsencaoId debitoTributoIsencaoId = new DebitoTributoIsencaoId();
        debitoTributoIsencaoId.setIsencao(calculoResultado.getIsencao().longValue());
        DebitoTributoIsencao isencao = new DebitoTributoIsencao();
        isencao.setId(debitoTributoIsencaoId);
        isencao.setValorIsencao(calculoResultado.getValorRenuncia());
        isencao.setTributo(tributo);
        tributo.getIsencoes().add(isencao);
    }

    /**
     * A null waiver or exemption counts as zero; both must be above zero.
     */
    public Boolean deveLancarIsencaoRenuncia(CalculoResultado calculoResultado) {
        return Optional.ofNullable(calculoResultado.getValorRenuncia()).orElse(BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 &&
                Optional.ofNullable(calculoResultado.getIsencao()).orElse(BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * The entry percentage is used only when it is non-null, above zero and there are at least two
     * installments; one installment takes the plain split.
     */
    private void usePercentualEntradaGeracaoDebitoParcelaTributo(Debito debito, Boolean permiteLancarValorZero, BigDecimal percentualEntrada, Integer quantidadeParcelas) {
        if (Objects.nonNull(percentualEntrada) && percentualEntrada.compareTo(BigDecimal.ZERO) > 0 && quantidadeParcelas - 1 > 0){
            debito.generateDebitoParcelaTributoComPercentualDeEntrada(permiteLancarValorZero, percentualEntrada);
            return;
        }
        debito.generateDebitoParcelaTributo(permiteLancarValorZero);
    }

    /**
     * Constitutes a calculation's debits through DebitoService inside a transaction.
     */
    @Transactional
    public void constituirDebitosCalculo(Long idCalculo){
        this.debitoService.constituirDebitosCalculo(idCalculo);
    }

    /**
     * Copies a debit to another cadastro and subdívida: the debit with a transfer observation,
     * then the given installments with their tributos, then the given tributos with their
     * exemptions, then the old debit's processes, all pointing to the new debit. The installment
     * count is set once the copied installments are attached.
     */
    @Transactional
    public Debito geraDebitoTransferencia(CadastroGeral newCadastro, Long newSubDivida, Debito oldDebito, List<DebitoParcela> oldParcelas, List<DebitoTributo> oldTributos) {
        String newObservacao = this.createNewDebitoObservacao(newCadastro, newSubDivida, oldDebito);
        Debito newDebito = oldDebito.copy(newCadastro, newSubDivida, newObservacao);
        newDebito.setParcelas(this.copyAndGetNewDebitoParcelas(newCadastro, newSubDivida, newDebito, oldParcelas));
        newDebito.setNumeroParcela();
        newDebito.setTributos(this.copyAndGetNewDebitoTributos(newCadastro, newSubDivida, newDebito, oldTributos));
        newDebito.setProcessos(this.copyAndGetNewDebitoProcessos(newCadastro, newSubDivida, newDebito, oldDebito));

        return debitoService.save(newDebito);
    }

    private List<DebitoParcela> copyAndGetNewDebitoParcelas(CadastroGeral newCadastro, Long newSubDivida, Debito newDebito, List<DebitoParcela> oldParcelas) {
        ArrayList<DebitoParcela> newParcelas = new ArrayList<>();
        oldParcelas.forEach(oldParcela -> {
            String newParcelaObservacao = createNewDebitoParcelaObservacao(newCadastro, newSubDivida, oldParcela);
            DebitoParcela newParcela = oldParcela.copy(newCadastro, newSubDivida, newParcelaObservacao, newDebito);
            newParcela.setTributos(this.copyAndGetNewDebitoParcelaTributos(newCadastro, newSubDivida, oldParcela, newParcela));
            newParcelas.add(newParcela);
        });
        return newParcelas;
    }

    private List<DebitoParcelaTributo> copyAndGetNewDebitoParcelaTributos(CadastroGeral newCadastro, Long newSubDivida, DebitoParcela oldParcela, DebitoParcela newParcela) {
        return oldParcela.getTributos().stream()
                .map(tributo -> tributo.copy(newCadastro, newSubDivida, newParcela))
                .collect(Collectors.toList());
    }

    /**
     * Yields, e.g., parcel 2 of debit E/10/1 moved from cadastro 1/500 to 1/600 as subdívida 3;
     * the dívida figure comes from the installment key rather than the Divida entity.
     */
    private String createNewDebitoParcelaObservacao(CadastroGeral newCadastro, Long newSubDivida, DebitoParcela oldParcela) {
        return String.format("Transferência da parcela %d do débito %d/%d/%d realizada do cadastro %d/%d para o cadastro %d/%d gerando a subdívida %d",
                oldParcela.getId().getParcela(), oldParcela.getId().getExercicio(), oldParcela.getId().getDivida(), oldParcela.getId().getSubDivida(),
                oldParcela.getId().getTipoCadastro(), oldParcela.getId().getCadastroGeral(), newCadastro.getTipoCadastro().getValue(), newCadastro.getCadastroGeral(), newSubDivida);
    }

    private List<DebitoTributo> copyAndGetNewDebitoTributos(CadastroGeral newCadastro, Long newSubDivida, Debito newDebito, List<DebitoTributo> oldTributos) {
        ArrayList<DebitoTributo> newTributos = new ArrayList<>();
        oldTributos.forEach(oldTributo -> {
            DebitoTributo newTributo = oldTributo.copy(newCadastro, newSubDivida, newDebito);
            newTributo.setIsencoes(this.copyAndGetNewDebitoTributoIsencoes(newCadastro, newSubDivida, newTributo, oldTributo));
            newTributos.add(newTributo);
        });
        return newTributos;
    }

    private List<DebitoTributoIsencao> copyAndGetNewDebitoTributoIsencoes(CadastroGeral newCadastro, Long newSubDivida, DebitoTributo newTributo, DebitoTributo oldTributo) {
        return oldTributo.getIsencoes().stream()
                .map(oldIsencao -> oldIsencao.copy(newCadastro, newSubDivida, newTributo))
                .collect(Collectors.toList());
    }

    /**
     * Same shape for the whole debit, using the Divida's number; a null argument prints as null
     * under %d.
     */
    private String createNewDebitoObservacao(CadastroGeral newCadastro, Long newSubDivida, Debito oldDebito) {
        return String.format("Transferência do débito %d/%d/%d realizada do cadastro %d/%d para o cadastro %d/%d gerando a subdívida %d",
                oldDebito.getExercicio(), oldDebito.getDivida().getDivida(), oldDebito.getSubDivida(),
                oldDebito.getTipoCadastro(), oldDebito.getCadastroGeralId(), newCadastro.getTipoCadastro().getValue(), newCadastro.getCadastroGeral(), newSubDivida);
    }

	private List<DebitoProcesso> copyAndGetNewDebitoProcessos(CadastroGeral newCadastro, Long newSubDivida,
			Debito newDebito, Debito oldDebito) {
		return oldDebito.getProcessos().stream().map(oldProcesso -> oldProcesso.copy(newCadastro, newSubDivida, newDebito))
				.collect(Collectors.toList());
	}

    /**
     * Flag, read per request, that enables fine and interest tributos when merging ISS
     * installments.
     */
    private Boolean isMultaJurosHabilitadoParaSuperSimples() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.HABILITA_MULTA_JUROS_SUPERSIMPLES, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * Loads calculation formulas, with their scripts fetched, for the single dívida id and
     * exercise.
     */
    private List<CalculoTributo> buscarFormulasPorDividaAndExercicio(Long idKeyDivida, Long exercicio) {
        return calculoTributoRepository.findByDividasAndExercicioJoinFetchScript(Collections.singletonList(idKeyDivida), exercicio);
    }
    
    /**
     * Generates and saves a debit for one cadastro from a dívida's formulas. diasVencimento sets a
     * fixed due date that many days from today, yielding one constituted installment; without it
     * the due-date group path runs, skipping the value-table branch because no calculator is
     * passed.
     */
    public GerarDebitoDividaResponseDTO gerarDebitoPorDivida(GerarDebitoDividaDTO divida) {
        LocalDate dataVencimento = Optional.ofNullable(divida.getDiasVencimento())
            .map(dv -> LocalDate.now().plusDays(dv))
            .orElse(null);

        List<CalculoTributo> formulas = buscarFormulasPorDividaAndExercicio(divida.getIdKeyDivida(), divida.getExercicio());
        
        if (formulas.isEmpty()) {
        	throw new EloValidationException("Não foram encontradas fórmulas de cálculo");
        }
        
        // The cadastro filter is a text condition on the cadastro idkey handed to the calculation
        // engine.
        String filtro = String.format("cadastrogeral.idkey = %s", divida.getIdCadastro());
        List<CadastroCalculoRoot<Long>> roots = calculoTributoExecucaoService.calcular(formulas, divida.getExercicio(), filtro, null, false, LocalDate.now());
        // Only the first calculated root is used; an empty result fails on get(0).
        CalculoCadastro cc = CalculoCadastro.from(roots.get(0));
        // The fresh Calculo has no id or observation, so the origin observation reads "Débito
        // gerado a partir do cálculo.".
        completeCalculoCadastro(cc, divida.getExercicio());
        // Constitution follows the Divida found by id; a missing Divida throws
        // EloValidationException.
        Boolean constituido = dividaService.findById(divida.getIdKeyDivida()).orElseThrow(
            () -> new EloValidationException(String.format("Não foi possível encontrar a dívida com id %d", divida.getIdKeyDivida()))
        ).isConstituido();
        Debito debito = generateDebitoCalculo(cc, divida.getEntidade(), null, dataVencimento, divida.getObservacao(), constituido);

        return GerarDebitoDividaResponseDTO.build(debito.getId());
    }

	/**
	 * Attaches a new, unsaved Calculo with the exercise and today's launch date, which
	 * generateDebitoCalculo reads for the debit's exercise, launch date and exemption parameter
	 * lookup.
	 */
	private void completeCalculoCadastro(CalculoCadastro cc, Long exercicio) {
		cc.setCalculo(new Calculo());
        cc.getCalculo().setExercicio(exercicio);
        cc.getCalculo().setDataLancamento(LocalDate.now());
	}

}
