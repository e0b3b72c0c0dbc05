/*
 * Lists the calculation statuses of a Dassenda file, each paired with a readable description.
 */
package br.com.ralronex.tributos.enums.supersimples.dassenda;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoCalculoArquivoDassenda {
    IMPORTADO("Importado"),
    VALIDADO("Validado"),
    ERRO_VALIDACAO("Erro na validação");

    private final String descricao;
}
