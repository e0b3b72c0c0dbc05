/*
 * After the CRA job ends, builds a summary message and hands it to the notifier chosen for the
 * routine schedule given by agendamentoRotinaId. A run without a tipoArquivo parameter is treated
 * as reprocessing and gets a status-only message. Otherwise, montarMensagem combines the job
 * status, the writer's counters from the step ExecutionContext and a conciliation-error total from
 * the control repository. Runs without agendamentoRotinaId, or whose schedule record is not found,
 * are only logged.
 */
package br.com.ralronex.tributos.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.repository.ProtestoCraArqControleRepository;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

/**
 * Listener que notifica o agendamento de rotina com o resultado do job de Confirmação / Retorno do CRA.
 */
@Component
@AllArgsConstructor
@Slf4j
public class IntegracaoConfirmacaoRetornoCraJobListener extends JobExecutionListenerSupport {

    private final AgendamentoRotinaRepository agendamentoRotinaRepository;

    private final ProtestoCraArqControleRepository protestoCraArqControleRepository;

    private final List<AgendamentoRotinaNotifier> notifiers;

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        String tipoArquivoParametro = jobExecution.getJobParameters().getString("tipoArquivo");
        TipoArquivoCra tipoArquivo = null;
        String mensagem;
        // A missing tipoArquivo is read as a reprocessing run: no type or date is parsed, so
        // tipoArquivo stays null.
        if (Objects.isNull(tipoArquivoParametro)) {
            mensagem = String.format("Reprocessamento CRA finalizado. Status: %s.", jobExecution.getStatus());
        } else {
            LocalDate dataArquivo = DateUtils.dateToLocalDate(jobExecution.getJobParameters().getDate("dataArquivo"));
            // valueOf throws IllegalArgumentException for a name not in TipoArquivoCra, and that
            // exception propagates out of afterJob.
            tipoArquivo = TipoArquivoCra.valueOf(tipoArquivoParametro);
            mensagem = montarMensagem(jobExecution, tipoArquivo, dataArquivo);
        }

        // Without this id the message is only logged and no notifier is called.
        Long agendamentoRotinaId = jobExecution.getJobParameters().getLong("agendamentoRotinaId");
        if (Objects.isNull(agendamentoRotinaId)) {
            log.info("Job de {} CRA finalizado (disparo manual/reprocessamento). {}", tipoArquivo, mensagem);
            return;
        }

        AgendamentoRotina agendamentoRotina = agendamentoRotinaRepository.findById(agendamentoRotinaId)
                .orElse(null);
        if (Objects.isNull(agendamentoRotina)) {
            log.warn("AgendamentoRotina {} não encontrado ao finalizar job de Confirmação/Retorno CRA.",
                    agendamentoRotinaId);
            return;
        }

        notificar(agendamentoRotina, mensagem);
    }

    private void notificar(AgendamentoRotina agendamentoRotina, String mensagem) {
        try {
            // Only the first notifier whose accept returns true is used, and if none accepts,
            // nothing is sent. Errors from accept or notify are caught and logged so they do not
            // propagate out of afterJob.
            notifiers.stream()
                    .filter(notifier -> notifier.accept(agendamentoRotina))
                    .findFirst()
                    .ifPresent(notifier -> notifier.notify(agendamentoRotina, mensagem));
        } catch (Exception e) {
            log.error("Erro ao notificar resultado do job de Confirmação/Retorno CRA: {}", e.getMessage(), e);
        }
    }

    private String montarMensagem(JobExecution jobExecution, TipoArquivoCra tipoArquivo, LocalDate dataArquivo) {
        // Any status other than COMPLETED, such as FAILED or STOPPED, yields an error message
        // without counters. Item errors caught by the writer still leave the job COMPLETED and
        // show up as the counts below.
        if (BatchStatus.COMPLETED != jobExecution.getStatus()) {
            return String.format("Erro ao processar %s CRA para %s. Status: %s.",
                    tipoArquivo, DateUtils.localDateToStringFormatoBrasileiro(dataArquivo), jobExecution.getStatus());
        }

        // The job has a single step, so the first StepExecution is the one whose context the
        // writer filled.
        StepExecution stepExecution = jobExecution.getStepExecutions().iterator().next();
        // The 0L defaults keep this from throwing if the counters were never seeded.
        long arquivosComSucesso = stepExecution.getExecutionContext()
                .getLong(IntegracaoConfirmacaoRetornoCraBatchWriter.CHAVE_SUCESSO, 0L);
        long arquivosComErro = stepExecution.getExecutionContext()
                .getLong(IntegracaoConfirmacaoRetornoCraBatchWriter.CHAVE_ERRO, 0L);

        // This counts title-level conciliation errors across control records for the same type and
        // date, separately from the file-level counters.
        long itensComErroConciliacao = protestoCraArqControleRepository
                .sumQuantidadeErrosByTipoArquivoAndDataArquivo(tipoArquivo, dataArquivo);

        // For example, one file processed and none failing gives "Arquivos com sucesso: 1,
        // arquivos com erro (comunicação/XML): 0", followed by the conciliation total.
        return String.format("%s processado(a) para %s. Arquivos com sucesso: %d, arquivos com erro (comunicação/XML): %d. "
                        + "Títulos com erro de conciliação: %d.",
                tipoArquivo, DateUtils.localDateToStringFormatoBrasileiro(dataArquivo),
                arquivosComSucesso, arquivosComErro, itensComErroConciliacao);
    }
}
