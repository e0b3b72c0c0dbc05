/*
 * Runs carnê boleto generation for a parcelamento as a background task and keeps the user informed
 * through notifications. It also reads and saves ParcelamentoCarne records by key and installment
 * range. The async method sends a STARTED notification, hands the generation to CarneService, and
 * then closes the TarefaAssincronaExecucao as either finished or failed. The COMPLETED or FAILED
 * notification passes along the id returned by the first send, which links it to the starting
 * notification.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.repository.ParcelamentoCarneRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class ParcelamentoCarneService {

    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final CarneService carneService;
    private final ParcelamentoCarneRepository parcelamentoCarneRepository;

    @Async
    public void gerarBoletoCarneAsync(ImpressaoBoletoParcelamentoDTO request,
                                      List<ParcelamentoDebitoParcelasDTO> parcelas,
                                      String chave,
                                      TarefaAssincronaExecucao execucao,
                                      Long parcelaInicial,
                                      Long parcelaFinal) {
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // The user is read once here and reused for all three notifications.
        UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
        Optional<UUID> notificacaoID;

        // This send happens before the try block, so an exception thrown here is not recorded on
        // the execution.
        notificacaoID = notificacaoService.send(
                "Iniciada geração do carnê de Parcelamento",
                String.format("Iniciada a geração do carnê do parcelamento da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                Optional.empty(),
                userSecurityDTO,
                NotificationStatus.STARTED
        );
        try {
            Stopwatch stopwatch = Stopwatch.createStarted();
            carneService.gerarBoletoCarne(request, parcelas, chave, parcelaInicial, parcelaFinal);
            // The execution is marked finished only after generation returns normally. An
            // exception from generation, from finishing, or from the success notification all end
            // up in the catch.
            tarefaAssincronaService.finalizarExecucao(execucao);
            notificacaoService.send(
                    "Finalizada geração do carnê de Parcelamento",
                    String.format("Finalizada com sucesso a geração do carnê para o parcelamento da tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoID,
                    userSecurityDTO,
                    NotificationStatus.COMPLETED
            );
            // Elapsed time is logged only on the success path.
            stopwatch.stop();
            log.info(String.format("Fim da geracao de boleto: %s", stopwatch));
        } catch (Exception e) {
            // The exception message is stored on the execution first; the error is then logged and
            // the FAILED notification is sent with the same notification id.
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            log.error("Erro ao gerar o carnê para o parcelamento", e);
            notificacaoService.send(
                    "Finalizada geração do carnê de Parcelamento",
                    String.format("Ocorreu um erro na geração do carnê para o parcelamento tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoID,
                    userSecurityDTO,
                    NotificationStatus.FAILED
            );
        }
    }

    /**
     * Returns the stored carnê records for one key, limited to the given range of installment
     * numbers.
     */
    public List<ParcelamentoCarne> getByChaveAndParcela(String chave, Long parcelaInicial, Long parcelaFinal) {
        return parcelamentoCarneRepository.getByChaveAndParcela(chave, parcelaInicial, parcelaFinal);
    }

    public ParcelamentoCarne save(ParcelamentoCarne parcelamentoCarne) {
        return parcelamentoCarneRepository.save(parcelamentoCarne);
    }
}
