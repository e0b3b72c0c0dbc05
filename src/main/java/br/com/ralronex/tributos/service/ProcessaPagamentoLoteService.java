/*
 * Verifies and settles the records of a payment lot, one record per sequence of a bank return
 * file, and handles the manual corrections an operator can make to a record. verificarLoteTarefa
 * runs in the background: it wraps verificarLote with task tracking and notifications, and
 * verificarLote passes each sequence to ProcessaVerificacaoPagamentoLoteService. The manual
 * actions (authorize an underpayment, correct the nosso número, grant a discount, grant a credit)
 * share one pattern: reload the record, run the lot's verificaSituacaoLote, check a permission
 * flag on the record's TipoMensagem, change the record and save it. baixarSequencia generates the
 * payment through geraPagamento and then closes the lot once every sequence is settled. Errors
 * raised while verifying or generating a payment are written to the record as
 * ERRO_NAO_IDENTIFICADO instead of being thrown.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.AtualizaMotivoDeducaoDTO;
import br.com.ralronex.tributos.dto.AtualizaNossoNumeroDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteConcederCreditoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.integracaofintel.ConsultaBoletoFintelService;
import br.com.ralronex.tributos.service.negociacaodebito.NegociacaoJudicialService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@RequiredArgsConstructor
@Service
public class ProcessaPagamentoLoteService {

    private final PagamentoLoteService pagamentoLoteService;
    private final BloquetoService bloquetoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final TipoMensagemService tipoMensagemService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final PagamentoService pagamentoService;
    private final ConsultaBoletoFintelService consultaBoletoFintelService;
    private final TransferenciaItbiService transferenciaItbiService;
    private final ParcelamentoService parcelamentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final UsuarioService usuarioService;
    private final ProtestoService protestoService;
    private final NegociacaoJudicialService negociacaoJudicialService;
    /**
     * Handles the per-sequence verification, discount values and user checks that the methods
     * below delegate to.
     */
    private final ProcessaVerificacaoPagamentoLoteService processaVerificacaoPagamentoLoteService;
    private final ParametroGeralService parametroGeralService;

    @Async
    @Transactional
    public void verificarLoteTarefa(PagamentoLoteId pagamentoLoteId, UserSecurityDTO userSecurityDTO) {

        log.debug("Criação da tarefa VERIFICACAO_PAGAMENTO_LOTE para o pagamento {}", pagamentoLoteId);

        // The task execution is keyed by the lot id's string form, and the task's numeric id is
        // the number shown in every log and notification message below.
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaVerificacaoPamanentoLote(pagamentoLoteId.toString());
        Long tarefa = execucao.getTarefaAssincrona().getId();

        // The id returned for the STARTED notification, which may be empty, is passed to the
        // completion or failure send so that those sends point back to this first notification.
        Optional<UUID> notificacaoId = notificacaoService.send("Verificando Lote de Pagamento", String.format("Iniciando a verificação do Pagamento em Lote %s", tarefa), execucao.getTarefaAssincrona(), Optional.empty(), userSecurityDTO, NotificationStatus.STARTED);

        try {

            log.debug("Iniciando verificação do lote pagamento [entidade:{},exercicio:{},lote:{}]", pagamentoLoteId.getEntidade(), pagamentoLoteId.getExercicio(), pagamentoLoteId.getLote());
            // This is a direct self-call, so verificarLote runs inside this method's transaction
            // and not through the proxy.
            this.verificarLote(pagamentoLoteId.getEntidade(), pagamentoLoteId.getExercicio(), pagamentoLoteId.getLote());

            log.debug("Finalizada com sucesso a verificação do Pagamento em Lote da tarefa {}", tarefa);
            tarefaAssincronaService.finalizarExecucao(execucao);

            notificacaoService.send("Finalizada verificação do Lote de Pagamento", String.format("Finalizada com sucesso a verificação do Pagamento em Lote da tarefa %s.", tarefa), execucao.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.COMPLETED);

        } catch (Exception e) {
            log.debug("Ocorreu um erro na verificação do Pagamento em Lote da tarefa {}", tarefa, e);
            // The exception is recorded on the execution and in a FAILED notification but is not
            // rethrown, so it never leaves this method.
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            notificacaoService.send("Erro na verificação do Lote de Pagamento", String.format("Ocorreu um erro na verificação do Pagamento em Lote da tarefa %s", tarefa), execucao.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.FAILED);
        }
    }

    /**
     * Returns one DTO per sequence that findByPagamentoLoteParaVerificacao selects, in the order
     * that call returns them. verificaSituacaoLote on the loaded lot runs before any sequence is
     * processed.
     */
    public List<BaixaAutomaticaDetalheDTO> verificarLote(Long entidade, Long exercicio, Long lote) {

        List<BaixaAutomaticaDetalheDTO> result = new ArrayList<>();

        PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote);

        pagamentoLote.verificaSituacaoLote();

        // The acréscimo lookup lists are built once here and shared by every sequence in the loop,
        // rather than being rebuilt for each record as the single-record verificar does.
        ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        // Message types whose id has no TipoMensagemEnum constant are dropped. If two rows map to
        // the same constant, Collectors.toMap throws IllegalStateException before any sequence is
        // checked.
        Map<TipoMensagemEnum, TipoMensagem> tiposMensagem = tipoMensagemService.findAll().stream().filter(tm -> Objects.nonNull(TipoMensagemEnum.fromValue(tm.getId()))).collect(Collectors.toMap(tm -> TipoMensagemEnum.fromValue(tm.getId()), Function.identity()));

        // Only ids are loaded here. verificarLoteSequencia fetches each record itself.
        List<BaixaAutomaticaDetalheId> detalhes = baixaAutomaticaDetalheService.findByPagamentoLoteParaVerificacao(entidade, exercicio, lote);
        // An exception from any sequence ends the loop and leaves this method, so the sequences
        // after it are not verified and the cache clearing below is skipped.
        detalhes.forEach(baixaAutomaticaDetalheID -> {
            BaixaAutomaticaDetalhe detalheVerificado = processaVerificacaoPagamentoLoteService.verificarLoteSequencia(baixaAutomaticaDetalheID, listasNecessariasCalculaAcrescimoDTO, tiposMensagem);
            result.add(BaixaAutomaticaDetalheDTO.of(detalheVerificado));
        });

        // Clears the boleto query parameters cached during the loop. This is reached only when
        // every sequence succeeded.
        consultaBoletoFintelService.removeCachedParameters();

        return result;
    }

    /**
     * The argument is the record's id itself. Authorizing the underpayment reclassifies the record
     * as DESCONTO_CONCEDIDO.
     */
    public BaixaAutomaticaDetalheDTO autorizarPagamentoAMenor(BaixaAutomaticaDetalheId autorizaPagamentoAMenorDTO) {

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(
                autorizaPagamentoAMenorDTO.getEntidade(),
                autorizaPagamentoAMenorDTO.getExercicio(),
                autorizaPagamentoAMenorDTO.getLote(),
                autorizaPagamentoAMenorDTO.getSequenciaArquivo());

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        // Only an explicit FALSE blocks the action. A null flag passes this check, and the other
        // three manual actions follow the same rule.
        if(Boolean.FALSE.equals(baixaAutomaticaDetalhe.getTipoMensagem().getPermitePagoAMenor())) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite pagamento a menor",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        // The situation is copied from the message type's classification so that tipoMensagem and
        // situacao stay in step.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.DESCONTO_CONCEDIDO);

        baixaAutomaticaDetalhe.setAutorizadoPagoAMenor(Boolean.TRUE);
        // The same logged-in user is stored as both the authorizer and the last alterer.
        String userAise = SecurityUtils.getUserAise();
        baixaAutomaticaDetalhe.setUsuarioAutorizacaoPagoAMenor(userAise);
        baixaAutomaticaDetalhe.setDataAutorizacaoPagoAMenor(LocalDate.now());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.DESCONTO_CONCEDIDO.getDescricao());
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setUsuarioAlteracao(userAise);
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);

        // The returned DTO is built from the in-memory entity, not from the return value of save.
        baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);

        return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalhe);
    }

    /**
     * Builds the composite id from its four parts and delegates to the id-based lookup, which
     * throws when the record is absent.
     */
    private BaixaAutomaticaDetalhe findBaixaAutomaticaDetalhe(Long entidade, Long exercicio, Long lote, Long sequencia) {
        BaixaAutomaticaDetalheId id = BaixaAutomaticaDetalheId.of(entidade, exercicio, lote, sequencia);
        return findBaixaAutomaticaDetalhe(id);
    }

    /**
     * After saving the new number, the record is verified again so that the response reflects the
     * corrected nosso número.
     */
    public BaixaAutomaticaDetalheDTO atualizarNossoNumero(AtualizaNossoNumeroDTO atualizaNossoNumero) {

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(
                atualizaNossoNumero.getEntidade(),
                atualizaNossoNumero.getExercicio(),
                atualizaNossoNumero.getLote(),
                atualizaNossoNumero.getSequencia());

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if(Boolean.FALSE.equals(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteCorrecaoNossoNumero())) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite atualização do nosso número",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        // For SUPER_SIMPLES lots the submitted number is stored as given. For any other file type
        // a Bloqueto with that number must exist, otherwise an EloValidationException is thrown
        // and nothing is changed.
        String novoNossoNumero = TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                ? atualizaNossoNumero.getNossoNumero()
                : bloquetoService.findByNossoNumero(atualizaNossoNumero.getNossoNumero())
                .map(Bloqueto::getNossoNumero)
                .orElseThrow(() -> new EloValidationException(String.format("Boleto não encontrado para o Nosso Número %s", atualizaNossoNumero.getNossoNumero())));

        // The current number is copied to nossoNumeroAntigo before it is overwritten, which keeps
        // the previous value.
        baixaAutomaticaDetalhe.setNossoNumeroAntigo(baixaAutomaticaDetalhe.getNossoNumero());
        baixaAutomaticaDetalhe.setNossoNumero(novoNossoNumero);
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setUsuarioAlteracao(SecurityUtils.getUserAise());
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);

        baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);

        // verificar reloads the record by id and runs the lot check again. If the new verification
        // fails, the record is saved as ERRO_NAO_IDENTIFICADO while keeping the new number.
        return verificar(baixaAutomaticaDetalhe.getId());
    }

    /**
     * A missing record becomes an EloValidationException that names its sequence number.
     */
    private BaixaAutomaticaDetalhe findBaixaAutomaticaDetalhe(BaixaAutomaticaDetalheId id) {
        return baixaAutomaticaDetalheService.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Registro não encontrado para sequência %d", id.getSequenciaArquivo())));
    }

    /**
     * After the lot and permission checks, the deduction reason must exist. The discount values
     * and the DESCONTO_CONCEDIDO type are applied by setValoresDesconto, and the DTO is built from
     * the entity that save returns.
     */
    public BaixaAutomaticaDetalheDTO concederDesconto(AtualizaMotivoDeducaoDTO atualizaMotivoDeducaoDTO) {

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(
                atualizaMotivoDeducaoDTO.getEntidade(),
                atualizaMotivoDeducaoDTO.getExercicio(),
                atualizaMotivoDeducaoDTO.getLote(),
                atualizaMotivoDeducaoDTO.getSequencia());

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if(Boolean.FALSE.equals(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteConcederDesconto())) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite conceder desconto",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        MotivoDeducao motivoDeducao = motivoDeducaoService.findById(atualizaMotivoDeducaoDTO.getMotivoDeducao())
                .orElseThrow(() -> new EloValidationException(String.format("Motivo Dedução não encontrado %d", atualizaMotivoDeducaoDTO.getMotivoDeducao())));

        processaVerificacaoPagamentoLoteService.setValoresDesconto(baixaAutomaticaDetalhe, motivoDeducao, TipoMensagemEnum.DESCONTO_CONCEDIDO);

        return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
    }

    /**
     * Follows the same checks as the other manual actions, then marks the credit through
     * setConcederCredito and saves the result.
     */
    public BaixaAutomaticaDetalheDTO concederCredito(PagamentoLoteConcederCreditoDTO concederCreditoDTO) {

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(
                concederCreditoDTO.getEntidade(),
                concederCreditoDTO.getExercicio(),
                concederCreditoDTO.getLote(),
                concederCreditoDTO.getSequencia()
        );

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if(Boolean.FALSE.equals(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteConcederCredito())) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite conceder crédito",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        setConcederCredito(baixaAutomaticaDetalhe);

        return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
    }

    /**
     * Changes the record without saving it. The caller must persist the returned entity, as
     * concederCredito does.
     */
    public BaixaAutomaticaDetalhe setConcederCredito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        String userAise = SecurityUtils.getUserAise();

        // If there is no logged-in user, or the user is not found by usuarioService, the credit is
        // not marked. The record is passed to validaUsuarioExisteEmAiseUsuario and whatever it
        // returns is returned here.
        if (Objects.isNull(userAise) || Objects.isNull(usuarioService.findOne(userAise))) {
            return processaVerificacaoPagamentoLoteService.validaUsuarioExisteEmAiseUsuario(baixaAutomaticaDetalhe, userAise);
        }

        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);
        baixaAutomaticaDetalhe.setCreditoConcedido(Boolean.TRUE);
        baixaAutomaticaDetalhe.setUsuarioAlteracao(userAise);
        // Unlike the discount path, only the situation is changed here. The record's TipoMensagem
        // is left as it was.
        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.CREDITO_CONCEDIDO);

        return baixaAutomaticaDetalhe;
    }

    /**
     * The lot and sequence situation checks sit outside the try, so their exceptions reach the
     * caller and the record is left unchanged. Anything thrown inside the try is instead stored on
     * the record as ERRO_NAO_IDENTIFICADO and returned normally.
     */
    public BaixaAutomaticaDetalheDTO verificar(BaixaAutomaticaDetalheId id) {

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        // This sequence-level situation check also runs outside the try block, so its exception
        // reaches the caller.
        baixaAutomaticaDetalhe.verificaSituacaoSequenciaVerificacao();

        try {

            // This overload takes the already loaded entity and fresh acréscimo lists, and it does
            // not need the message-type map that verificarLote builds.
            BaixaAutomaticaDetalhe baixaAutomaticaAlterado = processaVerificacaoPagamentoLoteService.verificarLoteSequencia(
                    baixaAutomaticaDetalhe,
                    calculoAcrescimoService.createNecessariasCalculaAcrescimo());

            return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaAlterado);

        } catch (Exception e) {

            log.error("Erro ao fazer a verificação da baixa com id {}", id, e);

            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);

            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            // The raw exception message becomes the record's message and may be null for
            // exceptions built without one.
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());

            return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
        }
    }

    /**
     * Delegates with null acréscimo parameters. How null is handled is left to
     * geraPagamentoBaixaAutomatica.
     */
    public BaixaAutomaticaDetalhe geraPagamento(BaixaAutomaticaDetalheId id) {
        return geraPagamento(id, null);
    }

    /**
     * The steps run in this order: create the payment, check for protested debts on the boleto,
     * then ITBI transfer, installment settlement, debt constitution and judicial negotiation, each
     * using the payment from the first step. A failure at any step is caught, so callers always
     * get a record back and never an exception.
     */
    public BaixaAutomaticaDetalhe geraPagamento(BaixaAutomaticaDetalheId id, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {

        try {
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = pagamentoService.geraPagamentoBaixaAutomatica(id, parametrosAcrescimos);

            protestoService.validaDebitoProtestado(baixaAutomaticaDetalhe.getBoleto().getDebitos());

            transferenciaItbiService.validaTransferenciaItbi(baixaAutomaticaDetalhe.getPagamento());

            parcelamentoService.quitarContratoParcelamento(baixaAutomaticaDetalhe.getPagamento());

            pagamentoService.constituirDebitosDoPagamento(baixaAutomaticaDetalhe.getPagamento());

            negociacaoJudicialService.efetivarNegociacao(baixaAutomaticaDetalhe.getPagamento(), baixaAutomaticaDetalhe.getBoleto());

            return baixaAutomaticaDetalhe;

        } catch (Exception e) {

            log.error("Erro ao gerar o pagamento da sequencia de id {}", id, e);

            // The record is loaded again by id because the entity from the first step may not
            // exist when that step failed. Work done by earlier steps is not undone here.
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);

            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());

            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);

            return baixaAutomaticaDetalhe;
        }
    }

    /**
     * The lot and sequence checks run before any payment is generated, and their exceptions reach
     * the caller.
     */
    public BaixaAutomaticaDetalheDTO baixarSequencia(BaixaAutomaticaDetalheId id) {

        PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(id.getEntidade(), id.getExercicio(), id.getLote());
        pagamentoLote.verificaSituacaoLote();

        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);

        baixaAutomaticaDetalhe.verificaSituacaoSequenciaBaixa();
        baixaAutomaticaDetalhe.verificaCodigoDebitoAutomaticoInconsistente();

        // geraPagamento returns normally even when it has recorded an error, so the lot-closing
        // check below runs in both cases.
        BaixaAutomaticaDetalheDTO baixaAutomaticaDetalheDTO = BaixaAutomaticaDetalheDTO.of(geraPagamento(id));

        // The closing check runs after the payment so that the sequence just settled is counted.
        fechaLoteSeTodasSequenciasBaixadas(pagamentoLote);

        return baixaAutomaticaDetalheDTO;
    }

    /**
     * The lot is set to FECHADO only when todasSequenciasBaixadas returns TRUE. FALSE or null
     * leaves it unchanged.
     */
    public void fechaLoteSeTodasSequenciasBaixadas(PagamentoLote pagamentoLote) {

        if(Boolean.TRUE.equals(baixaAutomaticaDetalheService.todasSequenciasBaixadas(pagamentoLote.getId()))) {
            pagamentoLote.setSituacao(SituacaoPagamentoLote.FECHADO);
            pagamentoLoteService.save(pagamentoLote, null);
        }
    }

    /**
     * Every exception is logged and swallowed, so a cancellation failure never interrupts the
     * caller's flow.
     */
    public void processarCancelamentoAutomatico(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        try {
            PagamentoLote pagamentoLote = baixaAutomaticaDetalhe.getPagamentoLote();

            // Cancellation needs both an agreement (convenio) on the lot and its single-quota flag
            // set to TRUE. A null flag counts as disabled.
            if (pagamentoLote.getConvenio() == null ||
                    !Boolean.TRUE.equals(pagamentoLote.getConvenio().getCancelarBoletoRestanteCotaUnicaPaga())) {
                return;
            }

            Long entidade = pagamentoLote.getId().getEntidade();
            Long exercicio = pagamentoLote.getId().getExercicio();
            Long lote = pagamentoLote.getId().getLote();

            log.debug("Iniciando cancelamento automático de boletos do lote {}/{}", lote, exercicio);

            // Cancellation covers the whole lot identified by entity, exercise and lot number, not
            // only the sequence passed in.
            pagamentoLoteService.cancelarBoletosLoteCarne(entidade, exercicio, lote);

            log.debug("Cancelamento automático de boletos do lote {}/{} processado com sucesso", lote, exercicio);

        } catch (Exception e) {
            log.error("Erro ao processar cancelamento automático de boletos: {}", e.getMessage(), e);
        }
    }
}
