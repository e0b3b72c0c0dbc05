/*
 * Generates fee debits for every item of a petition lot in one tracked background task. The entry
 * point does nothing when a task for the same lot id is already running. Otherwise it records a
 * task, walks the lot's items whose document is not cancelled and hands each one to the petition
 * service. That service then generates a fee for each certificate in the item.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoRepository;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@AllArgsConstructor
public class GerarHonorarioLoteService {

    private final GerarHonorarioPeticaoService gerarHonorarioPeticaoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final LotePeticaoRepository lotePeticaoRepository;

    @Async
    @Transactional
    public void createTarefaGerarHonorarioByLote(Long idLote, Double percentual) {
        if (Boolean.TRUE.equals(verificarTarefaEmExecucao(idLote))) {
            log.debug("Geração dos débitos de honorários do lote {} está em andamento.", idLote);
            return;
        }
        TarefaAssincronaExecucao tarefa = tarefaAssincronaService
                .createTarefaAssincronaGeracaoDebitoLotePeticao(idLote);
        try {
            gerarHonorarioByLote(idLote, percentual);
            tarefaAssincronaService.finalizarExecucao(tarefa);
        } catch (Exception e) {
            String mensagemErro = String.format("Erro ao fazer a geração de débitos de honorários. Erro: %s ", e.getMessage());
            log.error(mensagemErro, e);
            tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
        }
    }

    /**
     * Keyed by the ID_LOTE_PETICAO parameter, so different lots can run at the same time.
     */
    private Boolean verificarTarefaEmExecucao(Long idLote) {
        return tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_LOTE_PETICAO,
                "ID_LOTE_PETICAO", String.valueOf(idLote));
    }

    private void gerarHonorarioByLote(Long idLote, Double percentual) {
        LotePeticao lotePeticao = lotePeticaoRepository.findOne(idLote);
        // Built once and shared by every item of the lot.
        ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        // Items whose document is cancelled are skipped. An exception from any item stops the
        // loop. Documents already handled keep their results, since each one is committed in its
        // own REQUIRES_NEW transaction.
        lotePeticao.getItens().stream().filter(lotePeticaoItem -> !lotePeticaoItem.getDocumento().getCancelado())
                .forEach(lotePeticaoItem ->{
                    gerarHonorarioPeticaoService.gerarHonorarioByLotePeticaoItem(lotePeticaoItem, listasNecessarias, percentual);
                });
    }
}
