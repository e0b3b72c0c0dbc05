/*
 * Turns a CDA lote in simulation into generated certidões. gerarCertidoesAsync wraps
 * gerarCertidoes in an async task with a tracked execution record and user notifications for
 * start, completion and failure. gerarCertidoes checks the lote's situation and revalidates
 * taxpayer data. It then removes invalid installment debts and items left empty, computes
 * additions, and creates and saves one document per remaining item. Finally it marks the lote
 * CERTIDAO_GERADA and saves it. In the async path, validation errors are caught and recorded as a
 * failed execution.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.domain.documento.cda.ValidacaoDadosContribuintesDTO;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.documento.cda.GerarCertidaoLoteDTO;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.DocumentoTipoService;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@AllArgsConstructor
public class GeraLoteCertidaoDividaAtivaService {

    private final ContextService contextService;

    private final DocumentoService documentoService;

    private final DocumentoTipoService documentoTipoService;

    private final EntidadeTributacaoService entidadeTributacaoService;

    private final LoteCdaService loteCdaService;

    private final LoteCdaItemPessoaService loteCdaItemPessoaService;

    private final GeraCertidaoDividaAtivaService geraCertidaoDividaAtivaService;
    
    private final TarefaAssincronaService tarefaAssincronaService;

    private final NotificacaoService notificacaoService;

    /**
     * Notification text for each status; a status missing from this map would send a null message.
     */
    private static final Map<NotificationStatus, String> messagesNotificacao = Map.of(
            NotificationStatus.STARTED, "Iniciado geração das CDAs",
            NotificationStatus.COMPLETED, "Concluído geração das CDAs",
            NotificationStatus.FAILED, "Geração das CDAs falhou"
    );

    @Async
    @Transactional
    public void gerarCertidoesAsync(Long idSimulacao, UserSecurityDTO user, GerarCertidaoLoteDTO gerarCertidaoLoteDTO) {
        // The execution record is created outside the try block, so a failure inside
        // gerarCertidoes can be recorded against it.
        TarefaAssincronaExecucao tarefaEmExecucao = tarefaAssincronaService.createTarefaAssincronaGerarCdas(idSimulacao);
        // The id of the start notification is passed to the later notifications; it is null when
        // send returned empty.
        UUID idNotificacao = notificaCliente(tarefaEmExecucao, null, user, NotificationStatus.STARTED);
        // A null DTO gives a null observation and a null fundamento id, and a blank observation is
        // also turned into null.
        String observacao = gerarCertidaoLoteDTO != null ? (StringUtils.isBlank(gerarCertidaoLoteDTO.observacao()) ? null : gerarCertidaoLoteDTO.observacao()) : null;
        Long idFundamentoLegalCda = gerarCertidaoLoteDTO != null ? gerarCertidaoLoteDTO.idFundamentoLegalCda() : null;
        try {
            log.debug("Iniciando geração das CDAs");
            gerarCertidoes(idSimulacao, user, observacao, idFundamentoLegalCda);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.COMPLETED, null);
            log.debug("Finalizado a geração das CDAs");
        } catch (Exception ex) {
            log.error("Erro ao gerar as CDAs", ex);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.FAILED, ex);
        }
    }

    private UUID notificaCliente(TarefaAssincronaExecucao execucao, UUID idNotificacao, UserSecurityDTO user, NotificationStatus status) {
        String titulo = "Geração das CDAs";
        String message = messagesNotificacao.get(status);
        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();
        // The first call passes an empty Optional, and later calls pass the id returned by the
        // first.
        return notificacaoService.send(titulo, message, tarefa, Optional.ofNullable(idNotificacao), user, status).orElse(null);
    }
    
    private void stopTarefaAssincrona(TarefaAssincronaExecucao execucao, UUID idNotificacao, UserSecurityDTO user, NotificationStatus status, Exception exception) {
        if (status.equals(NotificationStatus.FAILED)) {
            // The FAILED path always comes from the catch block, so the exception is present and
            // its message is stored on the execution.
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }
        notificaCliente(execucao, idNotificacao, user, status);
    }
    
    /**
     * Gera as certidões (CDA) do lote em simulação, revalidando os dados dos contribuintes,
     * removendo os débitos inválidos e criando os documentos.
     *
     * @param idSimulacao ID do lote em Simulação.
     * @param user Informações do usuário.
     * @param observacao Observação do usuário.
     * @param idFundamentoLegalCda ID do fundamento legal da CDA.
     * @return Retorna o resumo do lote gerado.
     * @throws EloValidationException Caso o lote não esteja em simulação, possua contribuintes inválidos
     *         ou não tenha débitos válidos.
     */
    public LoteCdaResumoDTO gerarCertidoes(Long idSimulacao, UserSecurityDTO user, String observacao, Long idFundamentoLegalCda) {

        // One reference date serves the additions calculation, every document and the lote's
        // dataGeracao.
        LocalDate dataReferencia = LocalDate.now();

        LoteCda loteSimulacao = loteCdaService.findOne(idSimulacao);

        // Only SIMULACAO_GERADA is accepted, so a lote already in CERTIDAO_GERADA cannot be
        // generated again here.
        if (!SituacaoLoteCda.SIMULACAO_GERADA.equals(loteSimulacao.getSituacao())) {
            throw new EloValidationException("O respectivo lote possui situação diferente de Simulação Gerada.");
        }

        validateDadosContribuintesInvalidos(loteSimulacao.getId());

        // The repository returns the ids as BigDecimal, and they are turned into longs so they
        // match the parcela ids compared below.
        List<Long> debitosInvalidos = loteCdaService.getDebitoParcelaTributoInvalidoFromLoteCda(loteSimulacao.getId()).stream().map(BigDecimal::longValue).toList();

        // Remove os debitos invalidos
        loteSimulacao.getItens().forEach(item -> item.getItemDetalhes().removeIf(itemDetalhe -> debitosInvalidos.contains(itemDetalhe.getParcelaTributo().getId())));
        // Items whose details were all removed are dropped. For example, an item whose only
        // parcels 10 and 11 are both invalid disappears from the lote.
        loteSimulacao.getItens().removeIf(item -> item.getItemDetalhes().isEmpty());

        // Raised when every debt was invalid, for example because each one is already in another
        // CDA.
        if (loteSimulacao.getItens().isEmpty()) {
            throw new EloValidationException("Não foi encontrado nenhum débito para gerar uma certidão de dívida ativa, verifique se os débitos já estão inclusos em outras CDA's.");
        }

        // Entity and fiscal year come from the request context, not from the lote.
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();

        EntidadeTributacao entidadeTributacao = entidadeTributacaoService.findByEntidadeIdAndExercicio(entidade, exercicio);

        DocumentoTipo tipoDocumento = documentoTipoService.findById(TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo());

        // The fundamento legal is resolved once and shared by every item's document.
        FundamentoLegalCda fundamentoLegalCda = geraCertidaoDividaAtivaService.resolverFundamentoLegal(entidade, idFundamentoLegalCda);

        // Calcular e setar valores dos itens
        loteCdaService.calcularAcrescimosGeracaoCda(dataReferencia, loteSimulacao.getItens(), entidade);

        // Gerar Documento de dívida ativa
        loteSimulacao.getItens().forEach(item -> {
            // Each item's document is saved right away and linked to its item before the lote
            // itself is saved.
            Documento documento = geraCertidaoDividaAtivaService.gerarCertidaoDividaAtiva(item, entidade, exercicio, tipoDocumento, entidadeTributacao, dataReferencia, observacao, fundamentoLegalCda);
            item.setDocumento(documentoService.save(documento, null));
        });

        // The situation changes only after every document was created; an exception earlier leaves
        // it in SIMULACAO_GERADA.
        loteSimulacao.setSituacao(SituacaoLoteCda.CERTIDAO_GERADA);
        loteSimulacao.setDataGeracao(dataReferencia);
        loteSimulacao.setUsuarioGeracao(user.getPreferredUsername());

        // The summary is built from the saved lote returned by loteCdaService.
        return LoteCdaResumoDTO.of(loteCdaService.save(loteSimulacao, null));
    }

    private void validateDadosContribuintesInvalidos(Long idLote) {
        // Taxpayer data is revalidated on every generation, and the first invalid result aborts it
        // with the combined message.
        ValidacaoDadosContribuintesDTO loteDadosContribuintes = loteCdaItemPessoaService.revalidarDadosContribuintes(idLote);
        if (!loteDadosContribuintes.isValid()) {
            throw new EloValidationException("O respectivo lote possui proprietários com os seguintes dados inválidos: " + loteDadosContribuintes.getInvalidMessage());
        }
    }

}
