/*
 * Holds the status of a printing-file notification, which is success, error or in progress, each
 * with a Portuguese label.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum NotificacaoArquivoGraficaStatus {

    SUCCESS("Sucesso"),
    ERROR("Erro"),
    PROGRESS("Progresso");

    private final String descricao;
}
