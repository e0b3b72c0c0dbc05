/*
 * Reverses tax payments and can later reinstate a reversal. The public entry estornarPagamento
 * first checks the request shape, then createParametros loads the payments and stores the flags
 * they need in the DTO's Parametros, and only then do the context checks read those Parametros.
 * Next, estornar sorts the payments and handles each one. A payment becomes either a recorded
 * EstornoPagamento or a credit, depending on the lot type and on whether the entity's state is PR.
 * Both paths can reopen the paid installments and write observations on the related debts.
 * reabilitarEstorno undoes a reversal: it cancels the credit it produced and marks the
 * installments paid again.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;
import br.com.ralronex.tributos.domain.EstornoPagamentoItem;
import br.com.ralronex.tributos.domain.EstornoPagamentoItemId;
import br.com.ralronex.tributos.domain.EstornoPagamentoLote;
import br.com.ralronex.tributos.domain.EstornoPagamentoLoteItem;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DetalheEstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.ReabilitacaoEstornoPagamentoDTO;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;
import br.com.ralronex.tributos.repository.AcertoPagamentoRepository;
import br.com.ralronex.tributos.repository.EstornoPagamentoRepository;
import br.com.ralronex.tributos.repository.PagamentoNegociadoRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioBloquetoService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;
import br.com.ralronex.tributos.service.webiss.LoteWebIssService;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CONTAACERTO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.ESTORNOEXERCIANTERIOR;
import static br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito.PAGAMENTO;
import static br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito.PAGAMENTO_DUPLICADO;
import static br.com.ralronex.tributos.security.SecurityUtils.getUserAise;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.nonNull;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

@Service
@RequiredArgsConstructor
public class EstornoPagamentoService extends CrudService<EstornoPagamento, EstornoPagamentoId> {

    private final EstornoPagamentoRepository estornoPagamentoRepository;

    private final ContextService contextService;
    private final PagamentoRepository pagamentoRepository;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final PagamentoDebitoService pagamentoDebitoService;
    private final DebitoParcelaService debitoParcelaService;
    private final DebitoService debitoService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final EstornoPagamentoLoteService estornoPagamentoLoteService;
    private final CreditoService pagamentoCreditoService;
    private final ParametroGeralService parametroGeralService;
    private final AcertoPagamentoRepository acertoPagamentoRepository;
    private final EntidadeServiceImpl entidadeServiceImpl;
    private final GerarHonorarioBloquetoService gerarHonorarioBloquetoService;
    private final PagamentoNegociadoRepository pagamentoNegociadoRepository;
    private final LoteWebIssService loteWebIssService;
    private static final String UF_PARANA = "PR";

    /**
     * Returns the reversals of one payment, identified by entity, payment exercise and payment
     * number, each converted with DetalheEstornoPagamentoDTO.of. The list is empty when the
     * repository finds none.
     */
    public List<DetalheEstornoPagamentoDTO> getEstornoPagamentosById(Long entidade, Long exercicioPagamento, Long pagamento) {
        final List<EstornoPagamento> estornoPagamento =
            estornoPagamentoRepository.findEstornoPagamentoByPagamento(entidade, exercicioPagamento, pagamento);
        return estornoPagamento.stream().map(DetalheEstornoPagamentoDTO::of).collect(Collectors.toList());
    }

    /**
     * Valida as informações contidas no DTO e no contexto para checar se o fluxo do estorno está atendendo as regras.
     *
     * @param estornoPagamentoDTO contém todas as informações necessárias para realizar o estorno dos pagamentos
     */
    private void validarEstorno(EstornoPagamentoDTO estornoPagamentoDTO) {
        // The order matters. The shape check runs before any lookup. createParametros must run
        // before the context checks, because they read getParametrosFluxo, which is only set
        // there.
        validarDadosParaIniciarFluxoDeEstornoDePagamentos(estornoPagamentoDTO);
        createParametros(estornoPagamentoDTO);
        validarContextoParaEstornoDePagamento(estornoPagamentoDTO);
    }

    /**
     * Validation and writes share one Spring transaction. EloValidationException is thrown from
     * methods with no throws clause, so it is unchecked and rolls the transaction back by default.
     * If the third payment of a batch fails validatePagamento, the reversals already written for
     * the first two in that transaction are undone too.
     */
    @Transactional
    public void estornarPagamento(EstornoPagamentoDTO estornoPagamentoDTO) {
        validarEstorno(estornoPagamentoDTO);
        estornar(estornoPagamentoDTO);
    }

    private void createParametros(EstornoPagamentoDTO estornoPagamentoDTO) {
        final Long entidade = contextService.getEntidadePrincipal();
        final Long exercicio = contextService.getExercicioAtual();
        // The payments are loaded first because the earlier-exercise flag below is computed from
        // this list.
        final List<Pagamento> pagamentos = findPagamentosParaEstornar(estornoPagamentoDTO, entidade);
        final boolean isEntidadeDoParana = isEntidadeDoParana(entidade);
        final boolean canEstornarPagamentoExercicioAnterior =
            getValorBooleanoDoParametro(ESTORNOEXERCIANTERIOR);
        // This is read straight from the request. It is kept in the Parametros together with the
        // other values so that every later step reads the same snapshot.
        final boolean deveConverterEmCredito = estornoPagamentoDTO.getUtilizarComoCredito();
        final boolean anyPagamentoDeExercicioAnterior = hasPagamentosDeExerciciosAnteriores(pagamentos);

        final EstornoPagamentoDTO.Parametros parametros = EstornoPagamentoDTO.Parametros.builder()
            .idEntidade(entidade)
            .exercicioAtual(exercicio)
            .isEntidadeParana(isEntidadeDoParana)
            .existePagamentoExercicioAnterior(anyPagamentoDeExercicioAnterior)
            .podeEstornarPagamentoExercicioAnterior(canEstornarPagamentoExercicioAnterior)
            .deveConverterParaCredito(deveConverterEmCredito)
            .pagamentos(pagamentos)
            .build();

        // Everything after validation reads these values from the DTO instead of querying the
        // context or parameters again.
        estornoPagamentoDTO.setParametrosFluxo(parametros);
    }

    private void validarDadosParaIniciarFluxoDeEstornoDePagamentos(EstornoPagamentoDTO estornoPagamentoDTO) {
        if (TRUE.equals(estornoPagamentoDTO.getTodosSelecionados())) {
            if (Objects.isNull(estornoPagamentoDTO.getFiltro())) {
                throw new EloValidationException("É obrigatório informar o filtro quando todos os pagamentos estiverem selecionados.");
            }
        } else if (estornoPagamentoDTO.getSelecionados().isEmpty()) {
            throw new EloValidationException("É obrigatório informar pelo menos um pagamento.");
        }
    }

    /**
     * <p>Método responsável por realizar as checagens necessárias para a criação do estorno.</p>
     * <p>São elas:</p>
     * <ul>
     *     <li>1. Validar se foi encontrado pagamentos para estornar os dados informados</li>
     *     <li>2. Validar se a data de estorno é posterior a data de lançamento dos pagamentos</li>
     *     <li>3. Validar se o mês e dia da data de estorno está em aberto</li>
     *     <li>4. Verificar se os pagamentos são de exercício anterior e o parametro ESTORNOEXERCIANTERIOR está marcado</li>
     *     <li>5. Validar se os pagamentos possuem créditos gerados por pagamento em duplicidade</li>
     * </ul>
     * @param estornoPagamentoDTO DTO com as informações necessárias para estorno
     */
    private void validarContextoParaEstornoDePagamento(EstornoPagamentoDTO estornoPagamentoDTO) {
        final EstornoPagamentoDTO.Parametros parametros = estornoPagamentoDTO.getParametrosFluxo();

        final List<Pagamento> pagamentos = parametros.pagamentos;

        // Runs first because the checks after it would pass trivially on an empty list.
        validaSeTemPagamentoParaEstornar(pagamentos);
        validaSeADataDeEstornoEPosteriorADataDeLancamento(estornoPagamentoDTO.getData(), pagamentos);
        validaSeMedEDiaEstaAberto(estornoPagamentoDTO);
        validaPagamentosDeExerciciosAnteriores(parametros);
        validaSePagamentosTemCreditoPorDuplicidade(pagamentos);
    }

    private void validaSePagamentosTemCreditoPorDuplicidade(List<Pagamento> pagamentos) {
        // Looks up credits whose origin is PAGAMENTO_DUPLICADO for any of the payments. A single
        // match blocks the whole request, not just that payment.
        final List<PagamentoCredito> creditosConflitantes =
            pagamentoCreditoService.buscarCreditosPorPagamentoEOrigem(pagamentos, PAGAMENTO_DUPLICADO);

        if (!creditosConflitantes.isEmpty()) {
            // Each conflicting credit is rendered as number/exercise of its origin payment, for
            // example "12/5, 30/6", so the user can see which ones to handle first.
            final List<String> formatados = creditosConflitantes.stream()
                .map(PagamentoCredito::getPagamentoOrigem)
                .map(pagamento -> String.format("%s/%d", pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento()))
                .toList();

            throw new EloValidationException(String
                .format("Os seguintes pagamentos possuem créditos gerados por pagamento em duplicidade e não podem ser estornados: %s", String.join(", ", formatados)));
        }

    }

    private void validaSeTemPagamentoParaEstornar(List<Pagamento> pagamentosParaEstornar) {
        if (pagamentosParaEstornar.isEmpty()) {
            throw new EloValidationException("Não foi possível encontrar pagamentos com os filtros informados.");
        }
    }

    private void validaSeADataDeEstornoEPosteriorADataDeLancamento(LocalDate data, List<Pagamento> pagamentosParaEstornar) {
        // isBefore is strict, so a reversal dated on the same day as a payment's movement date is
        // accepted. Only a reversal date earlier than some payment's movement date is rejected.
        final boolean existePagamentoPagoDepoisDaDataDoEstorno = pagamentosParaEstornar.stream()
            .anyMatch(pagamento -> data.isBefore(pagamento.getDataMovimento()));

        if (existePagamentoPagoDepoisDaDataDoEstorno) {
            throw new EloValidationException("A data do estorno deve ser maior que a data de lançamento de todos os pagamentos selecionados.");
        }
    }

    private void validaSeMedEDiaEstaAberto(EstornoPagamentoDTO dto) {
        final long entidade = dto.getParametrosFluxo().idEntidade;
        final LocalDate dataEstorno = dto.getData();
        // The entity comes from the Parametros built in createParametros, and the date checked is
        // the reversal date from the request.
        validaDataMovimentacaoService.validaMesEDia(entidade, dataEstorno);
    }

    private void validaPagamentosDeExerciciosAnteriores(EstornoPagamentoDTO.Parametros parametros) {
        final boolean permiteEstornoExercicioAnterior = parametros.podeEstornarPagamentoExercicioAnterior;
        final boolean existePagamentoExerciciosAnteriores = parametros.existePagamentoExercicioAnterior;

        // Rejects only when both are true: at least one payment belongs to an earlier exercise and
        // the ESTORNOEXERCIANTERIOR parameter is off. When no earlier-exercise payment exists, the
        // parameter is irrelevant.
        if (existePagamentoExerciciosAnteriores && !permiteEstornoExercicioAnterior) {
            throw new EloValidationException("Não é permitido estornar pagamentos de exercicios anteriores");
        }
    }

    private List<Pagamento> findPagamentosParaEstornar(EstornoPagamentoDTO estornoPagamentoDTO, Long entidade) {

        // With every payment selected, the stored filter defines the set. Otherwise the selected
        // number/exercise pairs are turned into full PagamentoId keys under the given entity.
        if (TRUE.equals(estornoPagamentoDTO.getTodosSelecionados())) {
            estornoPagamentoDTO.setTodosSelecionados(TRUE);
            return pagamentoRepository.findPagamentos(contextService.getEntidadePrincipal(), estornoPagamentoDTO.getFiltro());
        }

        // Each selection carries only exercise and payment number. The entity is always the one
        // passed in, so a selection cannot point at another entity's payment.
        final List<PagamentoId> pagamentoIds = estornoPagamentoDTO.getSelecionados().stream().map(selecionado -> {
            final PagamentoId pagamentoId = new PagamentoId();
            pagamentoId.setEntidade(entidade);
            pagamentoId.setExercicioPagamento(selecionado.getExercicio());
            pagamentoId.setPagamento(selecionado.getPagamento());
            return pagamentoId;
        }).collect(Collectors.toList());

        return pagamentoRepository.findAllByIdsWithDetails(pagamentoIds);
    }

    /**
     * Executa o que esta vindo na requisicao. Se a requisicao possui mais de um pagamento para estornar, cria 1 lote de estorno e para cada
     * estorno de pagamento criado, cria 1 item de lote de estorno.
     *
     * @param estornoPagamentoDTO DTO com dados do request
     */
    private void estornar(EstornoPagamentoDTO estornoPagamentoDTO) {
        final EstornoPagamentoDTO.Parametros parametros = estornoPagamentoDTO.getParametrosFluxo();
        final long entidade = parametros.idEntidade;
        final long exercicio = parametros.exercicioAtual;
        final List<Pagamento> pagamentosParaEstornar = parametros.pagamentos;

        // Sorts the list held in Parametros in place, by payment exercise and then by payment
        // number. For example 3/6, 9/5 and 1/6 (number/exercise) are processed as 9/5, 1/6, 3/6.
        pagamentosParaEstornar.sort(Comparator.comparingLong((Pagamento p) -> p.getId().getExercicioPagamento())
            .thenComparingLong((p) -> p.getId().getPagamento()));

        // A single payment is processed without a lot. Two or more always get an
        // EstornoPagamentoLote, even if some of them end up as credits.
        if (pagamentosParaEstornar.size() == 1) {
            processarEstornoPagamento(entidade, exercicio, estornoPagamentoDTO, parametros, pagamentosParaEstornar.get(0));
            return;
        }

        criarEstornoPagamentoLote(entidade, exercicio, estornoPagamentoDTO, pagamentosParaEstornar);
    }

    /**
     * Executa o estorno para o pagamento passado como parâmetro, de acordo com as parametrizações
     *
     * @return Optional de {@link EstornoPagamento}, que só é preenchido se foi gerado um estorno de pagamento; Caso tenha sido gerado um crédito
     * ao em vez disso, o Optional fica vazio.
     */
    private Optional<EstornoPagamento> processarEstornoPagamento(Long entidade, Long exercicio, EstornoPagamentoDTO estornoPagamentoDTO,
                                                                 EstornoPagamentoDTO.Parametros parametros, Pagamento pagamento) {
        // The WebIss check decides two things: whether a reversal is allowed at all, and whether a
        // credit may reopen installments.
        final boolean isLoteWebIss = loteWebIssService.isLoteWebIss(pagamento.getLote());

        if (deveGerarEstornoPagamento(parametros, pagamento, isLoteWebIss)) {
            return Optional.of(criarEstornoPagamento(entidade, exercicio, estornoPagamentoDTO, pagamento));
        }

        // Reached for WebIss lots, and for non-manual lots of an entity in PR. The caller then
        // receives an empty Optional, so no lot item is created for this payment.
        gerarCreditoPagamento(estornoPagamentoDTO, pagamento, isLoteWebIss);
        return Optional.empty();
    }

    /**
     * Gera crédito a partir do pagamento
     */
    private void gerarCreditoPagamento(EstornoPagamentoDTO estornoPagamentoDTO, Pagamento pagamento, boolean isLoteWebIss) {
        // Installments are reopened only when the user asked for it and the payment is not from a
        // WebIss lot. A WebIss payment with reabrirParcelas TRUE still only gets the "not
        // reopened" observation.
        final boolean deveReabrirParcelas = TRUE.equals(estornoPagamentoDTO.getReabrirParcelas()) && FALSE.equals(isLoteWebIss);

        // The credit created here always has origin PAGAMENTO. This differs from
        // criarEstornoPagamento, which uses ESTORNO_PAGAMENTO or PAGAMENTO_DUPLICADO.
        final PagamentoCredito pagamentoCredito = pagamentoCreditoService.criarCreditoPagamento(pagamento, PAGAMENTO);

        if (deveReabrirParcelas) {
            reabrirParcelasDoPagamento(pagamentoCredito, pagamento);
        } else {
            registrarObservacaoParcelasNoCreditoSemReabertura(pagamentoCredito, pagamento);
        }

        if (isNotBlank(estornoPagamentoDTO.getObservacaoUsuario())) {
            registrarObservacaoDoUsuarioNosDebitos(pagamentoCredito, pagamento, estornoPagamentoDTO.getObservacaoUsuario());
        }
    }

    private void registrarObservacaoDoUsuarioNosDebitos(PagamentoCredito pagamentoCredito, Pagamento pagamento, String observacaoUsuario) {
        // The note combines the new credit id and the payment number/exercise with the user's free
        // text, for example "Gerado crédito 40 para o pagamento 15/6. <texto>".
        final String observacao = String.format("Gerado crédito %d para o pagamento %d/%d. %s",
            pagamentoCredito.getId(), pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento(), observacaoUsuario);
        // Several PagamentoDebito rows can point at the same installment. distinct() keeps one
        // observation per equal DebitoIdDTO.
        pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
            .map((pd) -> buildDebitoIdDTO(pd.getId().getDebitoParcelaTributo().getDebitoParcela()))
            .distinct()
            .forEach((debitoIdDTO) -> debitoObservacaoService.save(debitoIdDTO, observacao));
    }

    private void registrarObservacaoParcelasNoCreditoSemReabertura(PagamentoCredito credito, Pagamento pagamento) {
        // Deduplicates installments so that each one gets a single "not reopened" observation,
        // however many tributes it has.
        pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
            .map(pd -> pd.getId().getDebitoParcelaTributo().getDebitoParcela()).distinct()
            .forEach(debitoParcela -> registrarObservacaoParcelaNoCreditoSemReabertura(credito, debitoParcela));
    }

    private void registrarObservacaoParcelaNoCreditoSemReabertura(PagamentoCredito credito, DebitoParcela debitoParcela) {
        final String observacao = String.format("Parcela %s vinculada ao crédito %s. Parcela não reaberta.",
            debitoParcela.getId().getParcela(), credito.getId());
        salvarObservacaoDebitoParcela(debitoParcela, observacao);
    }

    /**
     * Reabre parcelas que foram pagas referente ao pagamento do credito
     */
    private void reabrirParcelasDoPagamento(PagamentoCredito credito, Pagamento pagamento) {
        // The fee configuration is read once, for the current exercise, and shared by every
        // installment reopened below. It may be null, which isDebitoParcelaDeHonorario handles.
        final ConfigHonorario configHonorario = gerarHonorarioBloquetoService.getConfiguracaoHonorarioByExercicio(contextService.getExercicioAtual());

        pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
            .map((pd) -> pd.getId().getDebitoParcelaTributo().getDebitoParcela()).distinct()
            .forEach((debitoParcela) -> reabrirParcela(credito, debitoParcela, configHonorario));
    }

    private void reabrirParcela(PagamentoCredito credito, DebitoParcela debitoParcela, ConfigHonorario configHonorario) {
        // The description is captured before abrirParcela so the observation can show the old and
        // the new state.
        final String situacaoAnterior = debitoParcela.getDescricaoSituacaoDebito();

        debitoParcelaService.abrirParcela(debitoParcela);

        if (isDebitoParcelaDeHonorario(debitoParcela, configHonorario)) {
            // A fee installment is cancelled right after being reopened, so it does not stay open
            // for payment on its own.
            debitoParcelaService.cancelarParcelaAberta(debitoParcela);
        }

        registrarObservacaoMudancaSituacao(credito, debitoParcela, situacaoAnterior);
    }

    private void registrarObservacaoMudancaSituacao(PagamentoCredito credito, DebitoParcela debitoParcela, String situacaoAnterior) {
        final String situacaoAtual = debitoParcela.getDescricaoSituacaoDebito();

        // When reopening did not change the description, no observation is written.
        if (situacaoAnterior.equals(situacaoAtual)) {
            return;
        }

        final String observacao = String.format("Situação da parcela %s alterada na geração do crédito %s: "
                + "Situação Anterior: %s. Nova situação: %s.",
            debitoParcela.getId().getParcela(), credito.getId(), situacaoAnterior, situacaoAtual);

        salvarObservacaoDebitoParcela(debitoParcela, observacao);
    }

    private void salvarObservacaoDebitoParcela(DebitoParcela debitoParcela, String observacao) {
        debitoObservacaoService.save(buildDebitoIdDTO(debitoParcela), observacao);

    }

    private DebitoIdDTO buildDebitoIdDTO(DebitoParcela debitoParcela) {
        return DebitoIdDTO.from(debitoParcela);
    }

    private OrigemCredito getOrigemCredito(EstornoPagamentoDTO estornoPagamentoDTO) {
        // A TRUE pagamentoDuplicado flag gives origin PAGAMENTO_DUPLICADO. False or null gives
        // ESTORNO_PAGAMENTO. This matters because validaSePagamentosTemCreditoPorDuplicidade
        // blocks later reversals of payments whose credits have origin PAGAMENTO_DUPLICADO.
        return TRUE.equals(estornoPagamentoDTO.getPagamentoDuplicado()) ? PAGAMENTO_DUPLICADO : OrigemCredito.ESTORNO_PAGAMENTO;
    }

    /**
     * Determina se deve ser gerado estorno de pagamento: lotes WebIss nunca geram; fora do Paraná sempre gera;
     * no Paraná só gera para lotes manuais.
     */
    private boolean deveGerarEstornoPagamento(EstornoPagamentoDTO.Parametros parametros, Pagamento pagamento, boolean isLoteWebIss) {
        if (isLoteWebIss) {
            return FALSE;
        }

        // Outside PR every non-WebIss payment gets a reversal. In PR only lots of type MANUAL do;
        // any other lot type falls back to a credit.
        return !parametros.isEntidadeParana || TipoPagamentoLote.MANUAL.equals(pagamento.getLote().getTipo());
    }


    /**
     * Cria um estorno de pagamento, gerando também crédito a partir do pagamento quando solicitado.
     */
    public EstornoPagamento criarEstornoPagamento(Long entidade, Long exercicio, EstornoPagamentoDTO estornoPagamentoDTO, Pagamento pagamento) {

        // The order of checks is acerto, then already reversed, then already linked to a credit.
        // The first failure throws, and nothing has been saved yet.
        validatePagamento(pagamento, estornoPagamentoDTO);

        final EstornoPagamentoId estornoPagamentoId = new EstornoPagamentoId();
        estornoPagamentoId.setEntidade(entidade);
        // Only entity and exercise are set on the key. The reversal number is read back from the
        // saved entity further down, when the items are built.
        estornoPagamentoId.setExercicio(exercicio);

        final EstornoPagamento estornoPagamento = new EstornoPagamento();
        estornoPagamento.setId(estornoPagamentoId);
        estornoPagamento.setPagamento(pagamento);
        estornoPagamento.setDataEstorno(estornoPagamentoDTO.getData());
        estornoPagamento.setUsuario(UsuarioUtils.getUsuarioAise());
        estornoPagamento.setMotivoEstorno(estornoPagamentoDTO.getMotivoEstorno());
        // This is the payment's bank account by default. It is replaced by the CONTAACERTO account
        // when the reversal also generates a credit.
        estornoPagamento.setContaBancariaEstorno(pagamento.getContaBancaria().getContaBancaria());
        estornoPagamento.setIdProcesso(estornoPagamentoDTO.getNumeroProcesso());
        estornoPagamento.setExercicioProcesso(estornoPagamentoDTO.getAnoProcesso());
        estornoPagamento.setMotivoDeducao(estornoPagamentoDTO.getMotivoDeducao());
        estornoPagamento.setProcessoSei(estornoPagamentoDTO.getProcessoSei());

        if (TRUE.equals(estornoPagamentoDTO.getUtilizarComoCredito())) {
            final PagamentoCredito pagamentoCredito = pagamentoCreditoService.novoCredito(pagamento, getOrigemCredito(estornoPagamentoDTO));
            // The parameter is read as a Long for the tributary module. When it is null the
            // request fails before anything is saved.
            final Long idContaAcerto = Optional.ofNullable(parametroGeralService
                .getParamValueAsLong(CONTAACERTO, ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                .orElseThrow(() -> new EloValidationException("O parametro CONTAACERTO não foi configurado."));
            estornoPagamento.setContaBancariaEstorno(idContaAcerto);
            estornoPagamento.setPagamentoCredito(pagamentoCredito);
        }

        // This first save has to happen before the items are built, because
        // geraEstornoPagamentoItens copies estorno.getId().getEstorno() from the saved instance
        // into each item key.
        final EstornoPagamento saved = save(estornoPagamento, null);

        final ConfigHonorario configHonorario = gerarHonorarioBloquetoService.getConfiguracaoHonorarioByExercicio(exercicio);
        geraEstornoPagamentoItens(pagamento, saved, configHonorario);
        // TRUE selects the reversal wording and the reversal motive. A non-null acerto id switches
        // to the acerto text instead.
        adicionaObservacaoDebito(saved, TRUE, estornoPagamentoDTO.getAcertoPagamento());
        // The second save persists the items that geraEstornoPagamentoItens added to the saved
        // entity.
        return save(saved, null);
    }

    private void criarEstornoPagamentoLote(final Long entidade, final Long exercicio, final EstornoPagamentoDTO estornoPagamentoDTO,
                                           final List<Pagamento> pagamentos) {
        final EstornoPagamentoLote estornoPagamentoLote = getEstornoPagamentoLote(entidade, estornoPagamentoDTO);
        final EstornoPagamentoDTO.Parametros parametros = estornoPagamentoDTO.getParametrosFluxo();

        // Payments are processed in the order estornar sorted them. Only those that yield an
        // EstornoPagamento get a lot item; credit-only payments leave no trace in the lot.
        pagamentos.forEach(pagamento -> processarEstornoPagamento(entidade, exercicio, estornoPagamentoDTO, parametros, pagamento)
            .ifPresent((estornoPagamento) -> {
                final EstornoPagamentoLoteItem item = new EstornoPagamentoLoteItem();
                item.setEstornoPagamento(estornoPagamento);
                item.setLote(estornoPagamentoLote);
                estornoPagamentoLote.getItens().add(item);
            })
        );

        // The lot is saved after the loop, so it also holds the items added above. It is saved
        // even when every payment became a credit, in which case its item list is empty.
        estornoPagamentoLoteService.save(estornoPagamentoLote, null);
    }

    @NotNull
    private static EstornoPagamentoLote getEstornoPagamentoLote(Long entidade, EstornoPagamentoDTO estornoPagamentoDTO) {
        final EstornoPagamentoLote estornoPagamentoLote = new EstornoPagamentoLote();
        // The reversal date from the request doubles as the lot's inclusion date.
        estornoPagamentoLote.setDataInclusao(estornoPagamentoDTO.getData());
        estornoPagamentoLote.setEntidade(entidade);
        estornoPagamentoLote.setMotivoEstorno(estornoPagamentoDTO.getMotivoEstorno());
        estornoPagamentoLote.setUsuario(getUserAise());
        estornoPagamentoLote.setIdProcesso(estornoPagamentoDTO.getNumeroProcesso());
        estornoPagamentoLote.setExercicioProcesso(estornoPagamentoDTO.getAnoProcesso());
        estornoPagamentoLote.setProcessoSei(estornoPagamentoDTO.getProcessoSei());
        return estornoPagamentoLote;
    }

    private void validatePagamento(Pagamento pagamento, EstornoPagamentoDTO estornoPagamentoDTO) {
        validaSePagamentoFoiGeradoPorAcertoDePagamento(pagamento, estornoPagamentoDTO);
        validaSeJaEstaEstornado(pagamento);
        validaPagamentoJaRelacionadoACredito(pagamento);
    }

    private void validaPagamentoJaRelacionadoACredito(Pagamento pagamento) {
        // Any credit already tied to this payment blocks the reversal, whatever the credit's
        // origin. The message names the payment number/exercise and the credit id.
        final Optional<PagamentoCredito> pagamentoCredito = pagamentoCreditoService.findOptionalByPagamentoId(pagamento.getId());

        if (pagamentoCredito.isPresent()) {
            throw new EloValidationException(
                String.format("O pagamento %d/%d já tem o crédito %d relacionado a ele.",
                    pagamento.getId().getPagamento(),
                    pagamento.getId().getExercicioPagamento(),
                    pagamentoCredito.get().getId()));
        }
    }

    private void validaSePagamentoFoiGeradoPorAcertoDePagamento(Pagamento pagamento, EstornoPagamentoDTO estornoPagamentoDTO) {
        final Optional<AcertoPagamento> acertoPagamento
            = acertoPagamentoRepository.findAcertoPagamentoByPagamentoNovo(pagamento);

        // An acerto that generated this payment blocks the reversal only when
        // validaAcertoDePagamento is TRUE. With the flag false or null, the lookup result is
        // ignored.
        if (acertoPagamento.isPresent() && TRUE.equals(estornoPagamentoDTO.getValidaAcertoDePagamento())) {
            throw new EloValidationException(String.format("Para estornar esse pagamento, deve estornar o acerto de pagamento %s", acertoPagamento.get().getId()));
        }
    }

    private void validaSeJaEstaEstornado(Pagamento pagamento) {
        // TRUE.equals means a null isEstornado counts as not reversed.
        if (TRUE.equals(pagamento.isEstornado())) {
            throw new EloValidationException(String.format("O pagamento %d/%d já está estornado.",
                pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento()));
        }
    }

    private void geraEstornoPagamentoItens(final Pagamento pagamento, final EstornoPagamento estorno,
                                           final ConfigHonorario configHonorario) {
        // Item sequences restart at 1 for each reversal and follow the iteration order of
        // getPagamentosDebito: 1, 2, 3 and so on. An AtomicLong is used because the lambda can
        // only capture an effectively final holder.
        AtomicLong sequenciaEstornoPagamentoItem = new AtomicLong(1L);
        pagamento.getPagamentoBoleto().getPagamentosDebito().forEach(pagamentoDebito -> {

            final EstornoPagamentoItemId estornoPagamentoItemId = new EstornoPagamentoItemId();
            estornoPagamentoItemId.setEntidade(estorno.getId().getEntidade());
            estornoPagamentoItemId.setExercicio(estorno.getId().getExercicio());
            estornoPagamentoItemId.setEstorno(estorno.getId().getEstorno());
            estornoPagamentoItemId.setSequencia(sequenciaEstornoPagamentoItem.getAndIncrement());

            final EstornoPagamentoItem estornoPagamentoItem = new EstornoPagamentoItem();

            estornoPagamentoItem.setId(estornoPagamentoItemId);
            estornoPagamentoItem.setIdPagamentoBoleto(pagamento.getPagamentoBoleto().getId());
            estornoPagamentoItem.setIdDebitoParcelaTributo(pagamentoDebito.getId().getDebitoParcelaTributo().getId());
            estornoPagamentoItem.setEstornoPagamento(estorno);

            estorno.getEstornoPagamentoItems().add(estornoPagamentoItem);

            // Marks the paid row as reversed and gives it the reversal's date before it is saved.
            // updateSituacaoParcela relies on the repository query after this save to see whether
            // another non-reversed payment still covers the installment.
            pagamentoDebito.setSituacao(SituacaoPagamentoDebitoEnum.ESTORNADO);
            pagamentoDebito.setEstorno(TRUE);
            pagamentoDebito.setDataEstorno(estorno.getDataEstorno());

            pagamentoDebitoService.save(pagamentoDebito, null);

            updateSituacaoParcela(pagamento, pagamentoDebito, estorno, configHonorario);

        });
    }

    private void updateSituacaoParcela(Pagamento pagamento, PagamentoDebito pagamentoDebito, EstornoPagamento estorno,
                                       final ConfigHonorario configHonorario) {
        // The installment is reopened only when no other non-reversed payment covers the same
        // installment tribute. If another payment still covers it, the installment's state is left
        // as it is.
        if (FALSE.equals(pagamentoRepository.existePagamentoNaoEstornadoParaMesmaParcelaTributo(
            pagamento, pagamentoDebito.getId().getDebitoParcelaTributo()))) {

            debitoParcelaService.abrirParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela());

            // Runs inside the per-row loop, so each qualifying row of a payment looks the
            // negotiation up again.
            cancelarNegociacao(pagamento, estorno);

            if (isDebitoParcelaDeHonorario(pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela(),
                configHonorario)) {
                // Same rule as in reabrirParcela: a reopened fee installment is cancelled right
                // away.
                debitoParcelaService.cancelarParcelaAberta(pagamentoDebito.getId()
                    .getDebitoParcelaTributo().getDebitoParcela());
            }
        }
    }

    public void cancelarNegociacao(Pagamento pagamento, EstornoPagamento estorno) {
        // Looks for a negotiation whose generated payment is this one. With no negotiation there
        // is nothing to cancel and the method returns.
        final PagamentoNegociado negociacao =
            pagamentoNegociadoRepository.findByPagamentoGeradoId(pagamento.getId());

        if (Objects.isNull(negociacao)) {
            return;
        }

        // Only the first new debt of the negotiation has its open installment cancelled.
        negociacao.getDebitosNovos().stream()
            .findFirst()
            .ifPresent((d) -> debitoParcelaService.cancelarParcelaAberta(d.getDebitoNovo()));

        negociacao.setCancelado(PagamentoNegociadoSituacaoEnum.CANCELADO);
        negociacao.setDataCancelamento(LocalDate.now());
        negociacao.setUsuarioCancelamento(getUserAise());
        // The motive reuses the reversal observation text, with TRUE for reversal wording and no
        // acerto id.
        negociacao.setMotivoCancelamento(getObservacaoEstorno(estorno, true, pagamento.getId(), null));

        pagamentoNegociadoRepository.save(negociacao);
    }

    public boolean isDebitoParcelaDeHonorario(DebitoParcela debitoParcela, ConfigHonorario configHonorario) {
        // A null configuration means no installment is treated as a fee. Otherwise the
        // installment's divida is compared with the fee guide by long value. For example, divida
        // 40 and guide 40 gives true.
        return !Objects.isNull(configHonorario) &&
            debitoParcela.getId().getDivida().longValue() == configHonorario.getGuiaRecolhimentoHono().longValue();
    }

    public EstornoPagamento reabilitarEstorno(EstornoPagamentoId estornoPagamentoId, ReabilitacaoEstornoPagamentoDTO reabilitacaoDTO) {
        final EstornoPagamento estornoPagamento = findById(estornoPagamentoId)
            .orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o estorno %d no exercicio %d na entidade %d.",
                    estornoPagamentoId.getEstorno(),
                    estornoPagamentoId.getExercicio(),
                    estornoPagamentoId.getEntidade())));

        // TRUE.equals treats a null reabilitado as not yet reinstated, so such a reversal may be
        // reinstated.
        if (TRUE.equals(estornoPagamento.getReabilitado())) {
            throw new EloValidationException("Não é permitido reabilitar pagamento habilitado.");
        }

        validaDataMovimentacaoService.validaMesEDia(estornoPagamento.getId().getEntidade(), reabilitacaoDTO.getData());

        // A credit created from the reversed payment must have no movements. If it has any, the
        // reinstatement is refused before any change is made; otherwise the credit is cancelled.
        final Optional<PagamentoCredito> creditoFound = pagamentoCreditoService.findByPagamentoOrigem(estornoPagamento.getPagamento());
        if (creditoFound.isPresent()) {
            final PagamentoCredito credito = creditoFound.get();
            final boolean hasMovimentacaoCredito = !credito.getMovimentacoes().isEmpty();
            if (hasMovimentacaoCredito) throw new EloValidationException("Não foi possível reabilitar o estorno pois existem movimentações de crédito.");
            pagamentoCreditoService.cancelar(credito);
        }

        final ConfigHonorario configHonorario = gerarHonorarioBloquetoService
            .getConfiguracaoHonorarioByExercicio(estornoPagamentoId.getExercicio());

        // The reinstatement fields are set on the entity first. The final save persists them
        // together with the reset payment rows.
        estornoPagamento.setReabilitado(TRUE);
        estornoPagamento.setDataReabilitacao(reabilitacaoDTO.getData());
        estornoPagamento.setMotivoReabilitacao(reabilitacaoDTO.getMotivo());

        // Every paid row of the payment goes back to NORMAL, with its reversal flag and date
        // cleared.
        estornoPagamento.getPagamento().getPagamentoBoleto().getPagamentosDebito().forEach((pagamentoDebito) -> {
            pagamentoDebito.setSituacao(SituacaoPagamentoDebitoEnum.NORMAL);
            pagamentoDebito.setEstorno(FALSE);
            pagamentoDebito.setDataEstorno(null);


            // Installments are marked paid again only when pagoAMenor is exactly FALSE. A TRUE or
            // null value leaves every installment's state untouched.
            if (FALSE.equals(estornoPagamento.getPagamento().getPagoAMenor())) {
                final DebitoParcela debitoParcela =
                    pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela();

                if (debitoParcela.getSituacaoDebito().getTipoSituacaoParcela().equals(TipoSituacaoParcela.CANCELADO) &&
                    isDebitoParcelaDeHonorario(debitoParcela, configHonorario)) {

                    // A fee installment that was cancelled during the reversal is reopened,
                    // without reopening its installment plan, so that pagarParcela below can act
                    // on it.
                    debitoParcelaService.abrirParcelaSemReabrirParcelamento(debitoParcela);
                }
                debitoParcelaService.pagarParcela(debitoParcela);
            }
        });

        // FALSE selects the "Reabilitação de" prefix and the reinstatement motive.
        adicionaObservacaoDebito(estornoPagamento, FALSE, null);
        return save(estornoPagamento, null);
    }

    private void adicionaObservacaoDebito(final EstornoPagamento estornoPagamento, final Boolean isEstorno
        , final Long acertoPagamentoId) {
        final PagamentoId pagamentoId = estornoPagamento.getPagamento().getId();
        // The target debts come from a debt lookup by payment key, not from the payment's own
        // rows. Each debt returned receives the same text once.
        final List<DebitoIdDTO> debitosId = debitoService.findDebitosIdRelacionadosPagamento(
            pagamentoId.getEntidade(), pagamentoId.getExercicioPagamento(),
            pagamentoId.getPagamento()
        );
        final String observacao = getObservacaoEstorno(estornoPagamento, isEstorno, pagamentoId, acertoPagamentoId);
        debitosId.forEach((debitoIdDTO) -> debitoObservacaoService.save(debitoIdDTO, observacao));
    }

    @NotNull
    private static String getObservacaoEstorno(final EstornoPagamento estornoPagamento, final Boolean isEstorno,
                                               final PagamentoId pagamentoId, final Long acertoPagamentoId) {
        // The motive follows the direction: the reversal motive when isEstorno is TRUE, otherwise
        // the reinstatement motive. A null isEstorno therefore takes the reinstatement motive.
        final String motivo = TRUE.equals(isEstorno) ?
            estornoPagamento.getMotivoEstorno() : estornoPagamento.getMotivoReabilitacao();

        // With an acerto id, the acerto sentence is returned, and the motive and reinstatement
        // prefix are ignored.
        if (nonNull(acertoPagamentoId)) {
            return String.format("Estorno do Acerto de Pagamento %d, onde o Pagamento %d/%d gerou o Estorno de Pagamento %d/%d",
                acertoPagamentoId, pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento(),
                estornoPagamento.getId().getEstorno(), estornoPagamento.getId().getExercicio());
        }

        // For reversal 7/8 of payment 15/6 with motive " erro " this yields "Estorno de Pagamento
        // 7/8 do Pagamento 15/6. erro". A reinstatement yields "Reabilitação de Estorno de
        // Pagamento 7/8 ...". A blank motive leaves the text ending in ". ".
        return String.format("%sEstorno de Pagamento %d/%d do Pagamento %d/%d. %s",
            TRUE.equals(isEstorno) ? "" : "Reabilitação de ",
            estornoPagamento.getId().getEstorno(),
            estornoPagamento.getId().getExercicio(),
            pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento(), isBlank(motivo) ? "" : motivo.trim()
        );
    }

    private Boolean getValorBooleanoDoParametro(ParametroGeralEnum parametro) {
        final String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();
        // Parameters are always read in the tributary module scope.
        return parametroGeralService.getParamValueAsBoolean(parametro, modulo);
    }

    private Boolean isEntidadeDoParana(Long idEntidade) {
        final String ufEntidade = entidadeServiceImpl.getUfEntidade(idEntidade);
        // The comparison ignores case, so "pr" also counts as PR. A null UF gives false, because
        // equalsIgnoreCase returns false for null.
        return UF_PARANA.equalsIgnoreCase(ufEntidade);
    }

    private Boolean hasPagamentosDeExerciciosAnteriores(List<Pagamento> pagamentos) {
        final List<Pagamento> pagamentosDeExerciciosAnteriores = getPagamentoDeExerciciosAnteriores(pagamentos);
        return !pagamentosDeExerciciosAnteriores.isEmpty();
    }

    private List<Pagamento> getPagamentoDeExerciciosAnteriores(List<Pagamento> pagamentos) {
        return pagamentos.stream()
            .filter(this::isPagamentoDeExercicioAnterior)
            .collect(Collectors.toList());
    }

    private boolean isPagamentoDeExercicioAnterior(Pagamento pagamento) {
        // Compares the calendar year of the payment date with the current exercise number. For
        // example, a payment dated in year 5 is earlier when the current exercise is 6, while a
        // payment dated in year 6 is not.
        return pagamento.getDataPagamento().getYear() < contextService.getExercicioAtual();
    }
}
