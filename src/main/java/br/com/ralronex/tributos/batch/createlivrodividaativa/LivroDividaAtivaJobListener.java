/*
 * Prepares and closes the job that generates or simulates a debt registry book. beforeJob reads
 * the filter and book id from JSON job parameters, checks the grouping setting against
 * per-installment inscription, validates the inscription date, and links the book to this
 * execution before saving it. It then places the book, filter, flags, default payment form and
 * date in the job execution context for step components such as the writer. It also sends a
 * STARTED notification and keeps its id in the context, so that afterJob can report COMPLETED or
 * FAILED on the same notification and, when a schedule id was given, inform the schedule notifier.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.exception.JobParameterSerializationException;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;
import br.com.ralronex.tributos.service.LivroService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations.InscricaoDividaAtivaNotifier;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Transactional
public class LivroDividaAtivaJobListener extends JobExecutionListenerSupport {
    /**
     * Context key for the book; the writer reads the same entry through the literal "livro".
     */
    private static final String LIVRO = "livro";
    private final Logger log = LoggerFactory.getLogger(LivroDividaAtivaJobListener.class);
    /**
     * The id is stored as a String, or null when no notification was created, and notifyClient
     * parses it back into a UUID.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final GeraLivroDividaAtivaService geraLivroDividaAtivaService;
    private final ObjectMapper objectMapper;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final LivroService livroService;
    private final FormaPagamentoService formaPagamentoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final InscricaoDividaAtivaNotifier inscricaoDividaAtivaNotifier;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        FiltroGeraLivroDTO filtro = getFiltroFromJobParameters(jobExecution.getJobParameters());
        // Only the exact value "P" turns this on; a missing or different parameter gives false.
        Boolean inscricaoPorParcela = "P".equals(jobExecution.getJobParameters().getString("inscricaoPorParcela"));
        // This runs before the book is loaded and before the start notification, so a conflicting
        // setting aborts the job early.
        Boolean englobaDebitos = getEnglobaDebito(inscricaoPorParcela);
        Livro livro = getLivroFromParameters(jobExecution.getJobParameters());
        Date dataInscricaoParametro = jobExecution.getJobParameters().getDate("dataInscricao");
        String tipoOperacao = livro.isEfetivo() ? "geração" : "simulação";

        Optional<UUID> notificacaoId = notificacaoService.send(
                String.format("%s do livro de dívida ativa iniciado", StringUtils.capitalize(tipoOperacao)),
                String.format("Foi iniciada a %s do lívro de divida ativa", tipoOperacao), jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // orElse(null) keeps the key present even when send returned no id.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));

        if (Objects.isNull(dataInscricaoParametro)) {
            log.warn("Job execution {} sem data de inscrição no parametro, utilizando data atual.", jobExecution.getId());
            dataInscricaoParametro = new Date();
        }

        // From here on the date is a LocalDate, and that form is the one stored in the context,
        // replacing the Date parameter.
        LocalDate dataInscricao = DateUtils.dateToLocalDate(dataInscricaoParametro);
        // The date is validated against the book's entity before the save, so an invalid date
        // stops the job before the book is linked to this execution.
        validaDataMovimentacaoService.validaMesEDia(livro.getId().getEntidade(), dataInscricao);

        livro.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        livroService.save(livro, null);

        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        // The entries below are the shared state that steps read; the keys must match the names
        // the step components use.
        jobExecution.getExecutionContext().put(LIVRO, livro);
        jobExecution.getExecutionContext().put("filtro", filtro);
        jobExecution.getExecutionContext().put("inscricaoPorParcela", inscricaoPorParcela);
        jobExecution.getExecutionContext().put("englobaDebitos", englobaDebitos);
        jobExecution.getExecutionContext().put("formaPagamentoPadrao", formaPagamentoPadrao);
        jobExecution.getExecutionContext().put("dataInscricao", dataInscricao);
    }

    /**
     * The livroId parameter holds a LivroId as JSON. It is deserialized and the book is loaded;
     * IOException is wrapped in JobParameterSerializationException.
     */
    private Livro getLivroFromParameters(JobParameters jobParameters) {
        try {
            LivroId livroId = objectMapper.readValue(jobParameters.getString("livroId"), LivroId.class);
            return livroService.findOne(livroId);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao deserializar o livro no parametro do job", e);
        }
    }

    private FiltroGeraLivroDTO getFiltroFromJobParameters(JobParameters jobParameters) {
        try {
            return objectMapper.readValue(jobParameters.getString("filtro"), FiltroGeraLivroDTO.class);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao deserializar o filtro no parametro do job", e);
        }
    }

    /**
     * Reads the tax module parameter; the value "S" means grouping is on, and any other or absent
     * value means off. For example, inscricaoPorParcela true with "S" throws a validation error,
     * while "N" returns false.
     */
    private Boolean getEnglobaDebito(Boolean inscricaoPorParcela) {
        Boolean englobaDebitos = parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.ENGLOBA_DEBITO_DIVIDA_ATIVA)
                .map(ParametroEntidadeExercicio::getValor)
                .map("S"::equals)
                .orElse(false);

        if (inscricaoPorParcela && englobaDebitos) {
            throw new EloValidationException("Parâmetro Tipo Inscrição Dívida Ativa configurado errado. Não é possível englobar parcelas com tipo inscrição por parcela.");
        }
        return englobaDebitos;
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        // The book and notification id come from the context that beforeJob filled, and are
        // reloaded or left empty when it did not get that far.
        super.afterJob(jobExecution);
        notifyAfterJob(jobExecution);
    }

    private void notifyAfterJob(JobExecution jobExecution) {
        notifyClient(jobExecution);
        notifyAgendamentoExecutor(jobExecution);
    }

    /**
     * If beforeJob failed before storing the book, the book is reloaded from the job parameters so
     * the message can still name the operation. The notification id may be empty when the start
     * notification returned none.
     */
    private void notifyClient(JobExecution jobExecution) {
        Optional<UUID> notificacaoId = Optional.ofNullable((String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(UUID::fromString);
        Livro livro = Optional.ofNullable((Livro) jobExecution.getExecutionContext().get(LIVRO))
                .orElseGet(() -> getLivroFromParameters(jobExecution.getJobParameters()));
        String tipoOperacao = livro.isEfetivo() ? "geração" : "simulação";

        // Only a COMPLETED run updates the parent value and reports success. Other statuses, such
        // as STOPPED, send neither message here.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            geraLivroDividaAtivaService.atualizarValorPai(livro);
            // The id provides the numbers in the message, for example book 12 of exercise 2023 is
            // written as "12/2023".
            Long exercicio = livro.getId().getExercicio();
            Long numeroLivro = livro.getId().getLivro();
            notificacaoService.send(
                    String.format("%s do livro de dívida ativa finalizada com sucesso", StringUtils.capitalize(tipoOperacao)),
                    String.format("A %s do livro %d/%d foi finalizada com sucesso.", tipoOperacao, numeroLivro, exercicio),
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        // A failed run skips atualizarValorPai and only reports the error on the same notification
        // id.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format("Erro na %s do livro de dívida ativa", tipoOperacao),
                    String.format("Não foi possível realizar a %s do livro.", tipoOperacao),
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    /**
     * The schedule notifier is called only when the idAgendamento parameter has a non-null value,
     * so jobs started without a schedule skip it.
     */
    private void notifyAgendamentoExecutor(JobExecution jobExecution) {
        Optional.ofNullable(jobExecution.getJobParameters().getLong("idAgendamento"))
                .ifPresent(idAgendamento -> inscricaoDividaAtivaNotifier.notify(idAgendamento, jobExecution));
    }
}
