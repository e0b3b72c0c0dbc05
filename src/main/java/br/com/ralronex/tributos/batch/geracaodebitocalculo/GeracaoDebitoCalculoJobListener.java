/*
 * Guards and reports one run of the debt generation job for a single calculation. beforeJob loads
 * the calculation named by the idCalculo parameter and rejects it unless its situation is
 * GERANDO_DEBITO or ERRO_GERACAO_DEBITO. It then sets a validated flag, sends a STARTED
 * notification and stores its id, checks the entry date, marks the calculation GERANDO_DEBITO and
 * links it to this execution. afterJob reads the flag and the notification id back from the
 * execution context, so its COMPLETED or FAILED notification is sent against the same notification
 * id. On failure it sets the situation to ERRO_GERACAO_DEBITO only when the guard had passed.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class GeracaoDebitoCalculoJobListener extends JobExecutionListenerSupport {

    /**
     * The first two names must match the job parameters given at launch; the last two are keys
     * that beforeJob writes into the execution context and afterJob reads back.
     */
    private static final String ID_CALCULO = "idCalculo";
    private static final String ENTIDADE = "entidade";
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private static final String SITUACAO_VALIDADA = "situacaoValidada";

    private final NotificacaoService notificacaoService;
    private final CalculoService calculoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        // The remove runs before any check, so a run that fails the guard this time is never taken
        // for validated.
        super.beforeJob(jobExecution);
        // A restarted execution inherits the previous execution's context, flag included.
        jobExecution.getExecutionContext().remove(SITUACAO_VALIDADA);

        Long idCalculo = jobExecution.getJobParameters().getLong(ID_CALCULO);
        Long entidade = jobExecution.getJobParameters().getLong(ENTIDADE);

        CalculoInconsistenciasDTO calculo = calculoService.findCalculoInconsistenciasById(idCalculo);

        // ERRO_GERACAO_DEBITO is accepted as well as GERANDO_DEBITO, so a calculation that
        // afterJob left in error can be processed again; any other situation stops the job here.
        if (!SituacaoCalculo.GERANDO_DEBITO.equals(calculo.getSituacao()) &&
                !SituacaoCalculo.ERRO_GERACAO_DEBITO.equals(calculo.getSituacao())) {

            throw new EloValidationException(
                    String.format("Não é possível processar a geração de débitos para cálculo com a situação \"%s\".",
                            calculo.getSituacao().getDescricao()));
        }

        // Set only after the guard, and before the steps that can still throw. A failure in the
        // date check or the updates below is therefore still marked ERRO_GERACAO_DEBITO, while a
        // calculation rejected by the guard keeps its situation.
        jobExecution.getExecutionContext().put(SITUACAO_VALIDADA, Boolean.TRUE);

        // Optional.empty asks for a new notification; the id it returns is used to address the
        // later completion or failure message.
        Optional<UUID> notificacaoId = notificacaoService.send(
                String.format(
                        "Iniciada a geração de débitos do cálculo %d.",
                        idCalculo
                ),
                null,
                jobExecution,
                Optional.empty(),
                NotificationStatus.STARTED
        );

        // Stored as a String, or as null when no id came back; afterJob parses it back into a
        // UUID.
        jobExecution
                .getExecutionContext()
                .put(ID_NOTIFICACAO,
                        notificacaoId.map(UUID::toString).orElse(null)
                );

        // Runs after the STARTED notification, so a rejected date is still followed by a FAILED
        // notification on the same id.
        validaDataMovimentacaoService.validaMesEDia(entidade, calculo.getDataLancamento());

        calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.GERANDO_DEBITO);
        calculoService.updateBatchJobExecutionDebito(BatchJobExecution.of(jobExecution), idCalculo);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idCalculo = jobExecution.getJobParameters().getLong(ID_CALCULO);

        // A missing key or a stored null both give null here, which becomes Optional.empty in the
        // sends below.
        UUID notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(Object::toString)
                .map(UUID::fromString)
                .orElse(null);

        // Any other outcome, such as STOPPED, changes no situation and sends no notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            calculoService.updateSituacaoDebitoGeradoSeTodosCadastrosConsistentesComDebito(idCalculo);

            notificacaoService.send(
                    String.format(
                            "Finalizada a geração de débitos do cálculo %d com sucesso.",
                            idCalculo
                    ),
                    null,
                    jobExecution,
                    Optional.ofNullable(notificacaoId),
                    NotificationStatus.COMPLETED
            );
        }

        // The flag check keeps a calculation rejected by the guard in beforeJob from being
        // overwritten with ERRO_GERACAO_DEBITO.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())
                && jobExecution.getExecutionContext().containsKey(SITUACAO_VALIDADA)) {
            calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.ERRO_GERACAO_DEBITO);

            notificacaoService.send(
                    String.format(
                            "Ocorreu um erro na geração de débitos do cálculo %d.",
                            idCalculo
                    ),
                    null,
                    jobExecution,
                    Optional.ofNullable(notificacaoId),
                    NotificationStatus.FAILED
            );
        }
    }

}
