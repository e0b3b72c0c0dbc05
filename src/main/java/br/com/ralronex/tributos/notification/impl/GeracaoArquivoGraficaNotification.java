/*
 * Implements NotifyProgress for the GERACAO_ARQUIVO_GRAFICA asynchronous task: given a
 * CalculoLoteImpressao, a message and a status, it builds a status object carrying the lot id and
 * its calculation id and pushes it with the inherited notify. Unlike the job-based handlers here,
 * it stores no snapshot and writes no log.
 */
package br.com.ralronex.tributos.notification.impl;

import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.client.painel.feign.NotificationWebSocketFeign;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.dto.GeracaoArquivoGraficaNotificationStatus;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.NotificationHandler;
import br.com.ralronex.tributos.notification.NotifyProgress;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class GeracaoArquivoGraficaNotification extends NotificationHandler implements NotifyProgress {

    public GeracaoArquivoGraficaNotification(Optional<NotificationWebSocketFeign> notificationWebSocketFeign,
                                             ObjectMapper objectMapper) {
        super(notificationWebSocketFeign, objectMapper);
    }

    @Override
    public void notify(EloEntity<?> entity, String message, NotificationStatus status) {
        // The cast requires the entity to be a CalculoLoteImpressao; any other EloEntity raises
        // ClassCastException. The lot must also reach a calculation through
        // getCalculoGeracaoLote().getCalculo(), since that chain is read directly.
        final CalculoLoteImpressao calculoLoteImpressao = (CalculoLoteImpressao) entity;
        final GeracaoArquivoGraficaNotificationStatus geracaoArquivoGraficaNotificationStatus = new GeracaoArquivoGraficaNotificationStatus();
        geracaoArquivoGraficaNotificationStatus.setIdLoteImpressao(calculoLoteImpressao.getId());
        geracaoArquivoGraficaNotificationStatus.setIdCalculo(calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId());
        geracaoArquivoGraficaNotificationStatus.setStatus(status);
        geracaoArquivoGraficaNotificationStatus.setMessage(message);
        // Topic is tenant_GERACAO_ARQUIVO_GRAFICA_<idCalculo>_<idLoteImpressao>, built from the
        // ids already set on the status object so topic and payload match; calculation 10 and lot
        // 3 end in _10_3.
        final String topic = String.join(
                "_",
                Tenant.create(TenantContextHolder.getCurrentTenantId()).getId(),
                TipoTarefaAssincrona.GERACAO_ARQUIVO_GRAFICA.toString(),
                geracaoArquivoGraficaNotificationStatus.getIdCalculo().toString(),
                geracaoArquivoGraficaNotificationStatus.getIdLoteImpressao().toString()
        );
        this.notify(topic, geracaoArquivoGraficaNotificationStatus);
    }

}
