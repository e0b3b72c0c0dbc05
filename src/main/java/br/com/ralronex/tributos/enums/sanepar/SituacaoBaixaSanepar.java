/*
 * Stages a batch passes through during import and then processing, each with an error counterpart.
 * Each constant carries only a readable descricao; there is no code mapping.
 */
package br.com.ralronex.tributos.enums.sanepar;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoBaixaSanepar {
    CRIADO("Criado"),
    IMPORTANDO("Importando"),
    IMPORTADO("Importado"),
    ERRO_IMPORTACAO("Erro na importação"),
    PROCESSANDO("Processando"),
    PROCESSADO("Processado"),
    ERRO_PROCESSAMENTO("Erro na processamento");

    private final String descricao;

}
