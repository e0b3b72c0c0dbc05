/*
 * Lists the statuses of a Dassenda file through import and then validation, each with a readable
 * description.
 */
package br.com.ralronex.tributos.enums.supersimples.dassenda;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoArquivoDassenda {
    CRIADO("Criado"),
    IMPORTANDO("Importando"),
    IMPORTADO("Importado"),
    ERRO_IMPORTACAO("Erro na importação"),
    VALIDANDO("Validando"),
    VALIDADO("Validado"),
    ERRO_VALIDACAO("Erro na validação");

    private final String descricao;
}
