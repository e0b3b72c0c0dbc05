/*
 * Wraps the debit-consultation job. beforeJob loads the consultation named by the "idConsulta"
 * parameter, links it to this job execution and saves it. It then puts that consultation, the
 * deserialized filter and the default payment method in the job execution context for the step
 * beans to read. It also sends a start notification and keeps its id there, so afterJob can send
 * the completed or failed notification under the same id. The key strings must match the ones the
 * processor reads.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.exception.JobParameterSerializationException;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.NotificacaoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ConsultaDebitoJobListener extends JobExecutionListenerSupport {

    private static final String CONSULTA_DEBITO = "consultaDebito";

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    private final ObjectMapper objectMapper;

    private final FormaPagamentoService formaPagamentoService;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        FiltroConsultaDebitoDTO filtro = getFiltroFromJobParameters(jobExecution.getJobParameters());
        // Throws EloValidationException when no consultation has the given id.
        ConsultaDebito consultaDebito = consultaDebitoBatchService.findById(jobExecution.getJobParameters().getLong("idConsulta")).orElseThrow(() -> new EloValidationException("Não foi possível encontrar a consulta de débitos."));
        // Linking the execution before saving records which job run produced this consultation.
        consultaDebito.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        consultaDebitoBatchService.save(consultaDebito, null);
        // Looked up once per job, so every item in the step uses the same default payment method.
        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        // The processor reads back "consultaDebito", "filtro" and "formaPagamentoPadrao" in its
        // beforeStep and process methods.
        jobExecution.getExecutionContext().put(CONSULTA_DEBITO, consultaDebito);
        jobExecution.getExecutionContext().put("filtro", filtro);
        jobExecution.getExecutionContext().put("formaPagamentoPadrao", formaPagamentoPadrao);
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Geração da consulta de débitos foi iniciado",
                "Foi iniciada a geração da consulta de débitos",
                jobExecution,
                Optional.empty(), NotificationStatus.STARTED);
        // Stored as a string, or null when send returned empty. afterJob turns null back into an
        // empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);
        ConsultaDebito consultaDebito = (ConsultaDebito) jobExecution.getExecutionContext().get(CONSULTA_DEBITO);
        // The id stored by beforeJob, when there is one; without it the final notification is sent
        // as a new one.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);

        // Only COMPLETED and FAILED send a final notification. Any other status, such as STOPPED,
        // ends without one.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Geração da consulta dos débitos finalizada com sucesso",
                    String.format("Geração da consulta dos débitos: %d finalizada com sucesso", consultaDebito.getId()),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Erro na consulta dos débitos",
                    String.format("Não foi possível realizar a consulta dos débitos %d.", consultaDebito.getId()),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
        }
    }

    /**
     * A missing "filtro" parameter throws NullPointerException. JSON that cannot be read is
     * wrapped in JobParameterSerializationException.
     */
    private FiltroConsultaDebitoDTO getFiltroFromJobParameters(final JobParameters jobParameters) {
        try {
            return objectMapper.readValue(Objects.requireNonNull(jobParameters.getString("filtro")), FiltroConsultaDebitoDTO.class);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao desserializar o filtro no parâmetro do job", e);
        }
    }
}
