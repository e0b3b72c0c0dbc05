/*
 * Sends a progress notification when the remittance job starts and updates it when the job ends.
 * beforeJob sends a STARTED notification and stores the returned id, as a string, in the job
 * execution context under a fixed key. afterJob reads that id back and sends a COMPLETED or FAILED
 * notification with it, so both messages refer to the same notification. The wording in both
 * methods depends on two general parameters. If either one is true, the text describes sending the
 * remittance to the CRA. Otherwise it describes generating the remittance file.
 */
package br.com.ralronex.tributos.batch.protesto;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class GerarProtestoRemessaJobListener extends JobExecutionListenerSupport {

    /**
     * This key ties the two methods together: beforeJob writes it and afterJob reads it from the
     * same execution context.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final ParametroGeralService parametroGeralService;

    @Override
    public void beforeJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution)) {
            return;
        }
        super.beforeJob(jobExecution);
        String title;
        String detail;
        // Uses the current date in day/month/four-digit-year form, and appends it to the detail
        // text.
        String dataInicio = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        boolean utilizaWebServiceProtesto = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO);
        boolean utilizaWebServiceCra21 = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO);

        // If either parameter is enabled, the CRA wording is used. Only when both are false does
        // the text describe generating the remittance.
        if (utilizaWebServiceProtesto || utilizaWebServiceCra21) {
            title = "Protesto - Iniciado Envio de Remessa para o CRA";
            detail = String.format("Iniciado o processo para o envio da remessa de protestos para o CRA - %s", dataInicio);
        } else {
            title = "Protesto - Iniciado a Geração da Remessa de Protestos";
            detail = String.format("Iniciado o processo para a criação da remessa de protestos - %s", dataInicio);
        }

        // No previous notification exists at start, so an empty id is passed. The send result may
        // be empty.
        Optional<UUID> notificacaoId = notificacaoService.send(title, detail, jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // Stores null when send returned no id, which afterJob turns back into an empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution)) {
            return;
        }
        super.afterJob(jobExecution);
        String title;
        String detail;
        String dataFim = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // If the key is missing or holds null, the id is empty and the final notification is sent
        // without a link to the start one.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);
        boolean utilizaWebServiceProtesto = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO);
        boolean utilizaWebServiceCra21 = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO);

        // Only COMPLETED and FAILED lead to a final notification. Any other status, such as
        // STOPPED, leaves the start notification without a follow-up.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            if (utilizaWebServiceProtesto || utilizaWebServiceCra21) {
                title = "Protesto - Sucesso ao Enviar de Remessa para o CRA";
                detail = String.format("Finalizado com sucesso o envio da remessa de protestos para o CRA - %s", dataFim);
            } else {
                title = "Protesto - Sucesso ao Gerar a Remessa de Protestos";
                detail = String.format("Finalizado com sucesso a geração da remessa de protestos - %s", dataFim);
            }
            notificacaoService.send(title, detail, jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        } else if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            if (utilizaWebServiceProtesto || utilizaWebServiceCra21) {
                title = "Protesto - Erro ao Enviar de Remessa para o CRA";
                detail = String.format("Ocorreu algum erro no envio da remessa de protestos para o CRA - %s", dataFim);
            } else {
                title = "Protesto - Erro ao Gerar a Remessa de Protestos";
                detail = String.format("Ocorreu algum erro ao gerar a remessa de protestos - %s", dataFim);
            }
            notificacaoService.send(title, detail, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }

    }
}
