/*
 * Defines three approval-request states (pending, approved, rejected), each carrying a display
 * description.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoSolicitacaoAprovacaoEnum {
    PENDENTE("Pendente"),
    APROVADO("Aprovado"),
    REJEITADO("Rejeitado");

    private final String descricao;
}
