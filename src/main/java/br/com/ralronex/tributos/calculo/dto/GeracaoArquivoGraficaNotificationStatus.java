/*
 * Lombok @Data holder pairing a NotificationStatus, message and Long percentual with an idCalculo
 * and an idLoteImpressao.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.enums.NotificationStatus;

import lombok.Data;

@Data
public class GeracaoArquivoGraficaNotificationStatus {
    private Long idCalculo;
    private Long idLoteImpressao;
    private NotificationStatus status;
    private String message;
    private Long percentual;
}
