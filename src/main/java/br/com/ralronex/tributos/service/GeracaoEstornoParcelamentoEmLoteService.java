/*
 * Recovers a batch parcelamento reversal generation and its items, either by reversing one item
 * synchronously through the AISE reversal service or by relaunching the batch job over every
 * outstanding item. Both paths refuse to start while a reversal batch job is running. Both first
 * settle items whose parcelamento already has an estorno record accepted by
 * parcelamentoJaFoiEstornado, then check whether the generation can move to CONCLUIDO. Each item's
 * situation and error message are the state the paths share: they are written through the item
 * repository and read back as counts by situation to decide completion and whether a relaunch is
 * needed.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamento.CONCLUIDO;
import static br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem.DESCARTADO;
import static br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem.ERRO;
import static br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem.PENDENTE;
import static br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem.PROCESSADO;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLote;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.repository.parcelamento.EstornoParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.GeracaoEstornoParcelamentoEmLoteItemRepository;
import br.com.ralronex.tributos.repository.parcelamento.GeracaoEstornoParcelamentoEmLoteRepository;
import br.com.ralronex.tributos.service.batch.estornoparcelamento.EstornoParcelamentoEmLoteJobStarter;
import br.com.ralronex.tributos.service.parcelamento.EstornoParcelamentoSubJudiceValidator;
import br.com.ralronex.tributos.service.ws.AiseEstornoParcelamentoService;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serviço de recuperação aplicado em uma {@link GeracaoEstornoParcelamentoEmLote}.
 */
@Slf4j
@Service
public class GeracaoEstornoParcelamentoEmLoteService extends CrudService<GeracaoEstornoParcelamentoEmLote, Long> {

    private final GeracaoEstornoParcelamentoEmLoteRepository geracaoRepository;
    private final GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository;
    private final EstornoParcelamentoRepository estornoParcelamentoRepository;
    private final AiseEstornoParcelamentoService aiseEstornoParcelamentoService;
    private final EstornoParcelamentoEmLoteJobStarter jobStarter;
    private final ParcelamentoService parcelamentoService;
    private final EstornoParcelamentoSubJudiceValidator estornoParcelamentoSubJudiceValidator;

    /**
     * The job starter is injected lazily, so Spring hands over a proxy and resolves the real
     * starter bean only when isJobRunning or relaunchJob is first called.
     */
    @Autowired
    public GeracaoEstornoParcelamentoEmLoteService(
            GeracaoEstornoParcelamentoEmLoteRepository geracaoRepository,
            GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository,
            EstornoParcelamentoRepository estornoParcelamentoRepository,
            AiseEstornoParcelamentoService aiseEstornoParcelamentoService,
            @Lazy EstornoParcelamentoEmLoteJobStarter jobStarter,
            ParcelamentoService parcelamentoService,
            EstornoParcelamentoSubJudiceValidator estornoParcelamentoSubJudiceValidator) {
        this.geracaoRepository = geracaoRepository;
        this.itemRepository = itemRepository;
        this.estornoParcelamentoRepository = estornoParcelamentoRepository;
        this.aiseEstornoParcelamentoService = aiseEstornoParcelamentoService;
        this.jobStarter = jobStarter;
        this.parcelamentoService = parcelamentoService;
        this.estornoParcelamentoSubJudiceValidator = estornoParcelamentoSubJudiceValidator;
    }

    /**
     * Loads the generation and saves it with the new situation; an unknown id is silently ignored
     * rather than raising an error.
     */
    public void atualizarSituacao(Long idGeracao, SituacaoGeracaoEstornoParcelamento situacao) {
        geracaoRepository.findById(idGeracao).ifPresent(geracao -> {
            geracao.setSituacao(situacao);
            geracaoRepository.save(geracao);
        });
    }

    /**
     * True when at least one item of the generation is in ERRO; items in any other situation do
     * not count here.
     */
    public boolean temItensComErro(Long idGeracao) {
        return itemRepository.countByGeracaoIdAndSituacao(idGeracao, ERRO) > 0;
    }

    /**
     * True when no item of the generation has a situation in getSituacoesParaReprocessar; a
     * generation with no items at all also yields true.
     */
    public boolean naoTemItensComErroOuPendente(Long idGeracao) {
        return itemRepository.countByGeracaoIdAndSituacaoIn(
                idGeracao, SituacaoGeracaoEstornoParcelamentoItem.getSituacoesParaReprocessar()) == 0;
    }

    /**
     * Uses the same count as naoTemItensComErroOuPendente and only moves forward: while items
     * remain outstanding the generation's current situation is left as it is, never reset.
     */
    public void verificarEAtualizarParaConcluido(Long idGeracao) {
        var semErroOuPendentes = itemRepository.countByGeracaoIdAndSituacaoIn(
                idGeracao, SituacaoGeracaoEstornoParcelamentoItem.getSituacoesParaReprocessar()) == 0;
        if (semErroOuPendentes) {
            atualizarSituacao(idGeracao, CONCLUIDO);
        }
    }

    /**
     * Reprocesses one item synchronously, in this order: job check, item lookup, situation check,
     * already-reversed shortcut, Sub-Júdice discard, fully-paid rejection, then the AISE call.
     * Every exit that changes the item saves it before returning or throwing.
     */
    public void reprocessarItem(Long idItem) {
        // Checked before anything is read, so nothing is changed while a reversal job is running.
        validateHasJobRunning();

        var item = itemRepository.findById(idItem)
                .orElseThrow(() -> new EloValidationException("Item de estorno em lote não encontrado: " + idItem));

        // Any situation outside getSituacoesReprocessaveisIndividualmente is rejected with a
        // validation error before the item is modified.
        if (!SituacaoGeracaoEstornoParcelamentoItem.getSituacoesReprocessaveisIndividualmente().contains(item.getSituacao())) {
            throw new EloValidationException(String.format(
                    "Somente itens com situação ERRO, PENDENTE ou DESCARTADO podem ser reprocessados. A situação %s não é válida.",
                    item.getSituacao().name()));
        }

        // Kept to re-evaluate the generation's completion after each path that changes the item.
        var idGeracao = item.getGeracao().getId();

        // If the parcelamento's latest estorno record counts as active, the AISE call is skipped
        // and the item is closed as PROCESSADO with its old error cleared.
        if (parcelamentoJaFoiEstornado(item.getParcelamento().getId())) {
            log.info("Parcelamento id={} já possui estorno ativo, marcando item id={} como PROCESSADO",
                    item.getParcelamento().getId(), idItem);
            item.setSituacao(PROCESSADO);
            item.setMensagemErro(null);
            itemRepository.save(item);
            verificarEAtualizarParaConcluido(idGeracao);
            return;
        }

        // The item's setters are handed to the validator; when it returns true the item is saved
        // with whatever it set and completion is re-checked.
        if (estornoParcelamentoSubJudiceValidator.descartarSeBloqueado(
                item.getParcelamento().getId(), item::setSituacao, item::setMensagemErro)) {
            log.debug("Parcelamento id={} descartado no reprocessamento por bloqueio Sub-Júdice", item.getParcelamento().getId());
            itemRepository.save(item);
            verificarEAtualizarParaConcluido(idGeracao);
            return;
        }

        // Boolean.TRUE.equals treats a null answer as not paid, so only an explicit true blocks
        // the reversal. The item is stored as ERRO with the reason before the validation error is
        // thrown, and completion is not re-checked.
        if (Boolean.TRUE.equals(parcelamentoService.parcelamentoComDebitosQuitados(item.getParcelamento().getId()))) {
            item.setSituacao(ERRO);
            item.setMensagemErro("Não é possível estornar o contrato pois todos os débitos já estão quitados.");
            itemRepository.save(item);
            throw new EloValidationException("Não é possível estornar o contrato pois todos os débitos já estão quitados.");
        }
        // The request carries the item's parcelamento id plus its generation's motivo,
        // retornaOrigem and indevido values.
        try {
            aiseEstornoParcelamentoService.estornarParcelamentoBatch(buildRequest(item));
            item.setSituacao(PROCESSADO);
            item.setMensagemErro(null);
            log.info("Item id={} reprocessado com sucesso", idItem);
        } catch (Exception e) {
            // Any failure from the call, runtime exceptions included, is recorded on the item as
            // ERRO with the exception message, saved, and rethrown as a validation error; the
            // generation's situation is not touched.
            item.setSituacao(ERRO);
            item.setMensagemErro(e.getMessage());
            itemRepository.save(item);
            throw new EloValidationException("Erro ao reprocessar item " + idItem + ": " + e.getMessage());
        }
        // Reached only after a successful call; the PROCESSADO item is saved before the completion
        // check so the count no longer sees it as outstanding.
        itemRepository.save(item);
        verificarEAtualizarParaConcluido(idGeracao);
    }

    /**
     * Runs without a transaction, suspending any caller's, so each repository call below commits
     * on its own before the job is relaunched. Returns the relaunched job's execution id, or empty
     * when resolving already-reversed items left nothing outstanding.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public Optional<Long> reprocessarTodos(Long idGeracao, boolean incluirDescartados) {
        // The item check runs before the job check, so a generation with nothing to reprocess is
        // reported even while a job is running.
        validarTemItensParaReprocessar(idGeracao, incluirDescartados);
        validateHasJobRunning();

        // DESCARTADO items become PENDENTE again before resolution, so from here on they are
        // handled like any other outstanding item.
        if (incluirDescartados) {
            resetarItensDescartadosParaPendente(idGeracao);
        }

        // Items with an active estorno are closed first. For example, a generation whose three
        // outstanding items all have such a record becomes CONCLUIDO on the next line and returns
        // empty without starting a job.
        resolverItensJaEstornados(idGeracao);
        verificarEAtualizarParaConcluido(idGeracao);

        if (naoTemItensComErroOuPendente(idGeracao)) {
            log.info("Todos os itens do lote id={} foram marcados como PROCESSADO via verificação de estorno existente", idGeracao);
            return Optional.empty();
        }

        // The flag is passed on to relaunchJob; any exception from the launch is wrapped in a
        // validation error carrying its message.
        try {
            JobExecution execution = jobStarter.relaunchJob(idGeracao, incluirDescartados);
            return Optional.of(execution.getId());
        } catch (Exception e) {
            throw new EloValidationException("Erro ao relançar o job de estorno em lote: " + e.getMessage());
        }
    }

    /**
     * With incluirDescartados the count uses getSituacoesReprocessaveisIndividualmente; without
     * it, at least one item in getSituacoesParaReprocessar is required. Either way, a generation
     * with no matching item fails with a validation error.
     */
    private void validarTemItensParaReprocessar(Long idGeracao, boolean incluirDescartados) {
        var temItens = incluirDescartados
                ? itemRepository.countByGeracaoIdAndSituacaoIn(idGeracao,
                SituacaoGeracaoEstornoParcelamentoItem.getSituacoesReprocessaveisIndividualmente()) > 0
                : !naoTemItensComErroOuPendente(idGeracao);
        if (!temItens) {
            throw new EloValidationException("Não existem itens com erro/pendente no lote " + idGeracao + ".");
        }
    }

    /**
     * Clears the discard message along with the situation; an empty result leaves saveAll with
     * nothing to write.
     */
    private void resetarItensDescartadosParaPendente(Long idGeracao) {
        var itensDescartados = itemRepository.findByGeracaoIdAndSituacaoIn(
                idGeracao, List.of(DESCARTADO));
        itensDescartados.forEach(item -> {
            item.setSituacao(PENDENTE);
            item.setMensagemErro(null);
        });
        itemRepository.saveAll(itensDescartados);
    }

    /**
     * Shared guard used by both reprocessing paths before they change any item.
     */
    private void validateHasJobRunning() {
        if (jobStarter.isJobRunning()) {
            throw new EloValidationException("Já existe um job de estorno de parcelamento em lote em execução. Aguarde a conclusão antes de reprocessar.");
        }
    }

    /**
     * Loads every outstanding item and closes as PROCESSADO those whose parcelamento passes
     * parcelamentoJaFoiEstornado, making one estorno lookup per item. It then saves the whole
     * fetched list, changed or not.
     */
    public void resolverItensJaEstornados(Long idGeracao) {
        var itensComErroOuPendentes = itemRepository.findByGeracaoIdAndSituacaoIn(
                idGeracao, SituacaoGeracaoEstornoParcelamentoItem.getSituacoesParaReprocessar());

        itensComErroOuPendentes.stream()
                .filter(item -> parcelamentoJaFoiEstornado(item.getParcelamento().getId()))
                .forEach(item -> {
                    log.info("Parcelamento id={} já possui estorno ativo, marcando item id={} como PROCESSADO",
                            item.getParcelamento().getId(), item.getId());
                    item.setSituacao(PROCESSADO);
                    item.setMensagemErro(null);
                });

        itemRepository.saveAll(itensComErroOuPendentes);
    }

    /**
     * Looks only at the estorno record with the highest id for the parcelamento. The result is
     * true just when that record's estornado flag is Boolean.FALSE; a missing record, a TRUE flag
     * or a null flag all give false.
     */
    private boolean parcelamentoJaFoiEstornado(Long idParcelamento) {
        return estornoParcelamentoRepository.findTopByIdParcelamentoOrderByIdDesc(idParcelamento)
                .filter(e -> Boolean.FALSE.equals(e.getEstornado()))
                .isPresent();
    }

    /**
     * Reason and flags come from the generation, not the item, so every item of one generation is
     * reversed with the same motivo, retornaOrigem and indevido.
     */
    private AiseEstornoParcelamentoDTO buildRequest(GeracaoEstornoParcelamentoEmLoteItem item) {
        var dto = new AiseEstornoParcelamentoDTO();
        dto.setIdParcelamento(item.getParcelamento().getId());
        dto.setMotivo(item.getGeracao().getMotivo());
        dto.setRetornaOrigem(item.getGeracao().getRetornaOrigem());
        dto.setIndevido(item.getGeracao().getIndevido());
        return dto;
    }
}
