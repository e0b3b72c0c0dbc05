/*
 * Generates fee debits for the certificates tied to a petition, either from a lot item's details
 * or, as a tracked background task, from a petition id. Both paths skip cancelled certificates and
 * pass each remaining one to the certificate fee service. One set of penalty and interest lists is
 * reused for the whole run. The lot path passes the document entity itself, while the petition
 * path passes only the certificate id, so each document is loaded again.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.service.DocumentoPeticaoService;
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
public class GerarHonorarioPeticaoService {

    private final GerarHonorarioCdaService gerarHonorarioCdaService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final DocumentoPeticaoService documentoPeticaoService;

    /**
     * The lot service calls this for each item whose own document is not cancelled. Each detail's
     * document is checked again here, so a cancelled certificate inside an active item is still
     * skipped.
     */
    public void gerarHonorarioByLotePeticaoItem(LotePeticaoItem lotePeticaoItem,
            ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO,
            Double percentual) {
        lotePeticaoItem.getDetalhes().stream()
                .filter(lotePeticaoItemDetalhe -> !lotePeticaoItemDetalhe.getDocumento().getCancelado())
                .forEach(lotePeticaoItemDetalhe -> {
                    gerarHonorarioCdaService.gerarHonorarioByDocumento(lotePeticaoItemDetalhe.getDocumento(),
                            listasNecessariasCalculaAcrescimoDTO,
                            percentual);
                });
    }

    /**
     * Uses the same running-task guard, task record and error capture as the lot and certificate
     * entry points, keyed here by ID_PETICAO.
     */
    @Async
    @Transactional
    public void createTarefaGerarHonorarioByPeticao(Long idPeticao, Double percentual) {
        if (Boolean.TRUE.equals(verificarTarefaEmExecucao(idPeticao))) {
            log.debug("Geração dos débitos de honorários da petição {} está em andamento.", idPeticao);
            return;
        }
        TarefaAssincronaExecucao tarefa = tarefaAssincronaService.createTarefaAssincronaGeracaoDebitoPeticao(idPeticao);
        try {
            gerarHonorarioByPeticao(idPeticao, percentual);
            tarefaAssincronaService.finalizarExecucao(tarefa);
        } catch (Exception e) {
            String mensagemErro = String.format("Erro ao fazer a geração de débitos de honorários por petição. Erro: %s ", e.getMessage());
            log.error(mensagemErro, e);
            tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
        }
    }

    private Boolean verificarTarefaEmExecucao(Long idPeticao) {
        return tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_PETICAO,
                "ID_PETICAO", String.valueOf(idPeticao));
    }

    private void gerarHonorarioByPeticao(Long idPeticao, Double percentual) {
        ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        // The petition is read as a DTO listing its certificate items. Cancellation comes from
        // each item's certificate flag, not from a loaded entity.
        DocumentoDTO documentoDTO = documentoPeticaoService.findPeticaoDividaAtiva(idPeticao);
        documentoDTO.getDocumentosItensPeticaoDTO().stream()
                .filter(documentoItemPeticaoDTO -> !documentoItemPeticaoDTO.getCanceladoCertidao())
                .forEach(documentoItemPeticaoDTO -> {
                    gerarHonorarioCdaService.gerarHonorarioByDocumentoId(documentoItemPeticaoDTO.getIdDocumentoCertidao(),
                            listasNecessarias, percentual);
                });
    }

}
