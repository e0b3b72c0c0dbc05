/*
 * Gives notification statuses for success, error and processing, each with a Portuguese display
 * label exposed by getDescricao.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum NotificationStatus {

    SUCCESS("Sucesso"),
    ERROR("Erro"),
    PROGRESS("Processando");

    @Getter
    private final String descricao;
}
