/*
 * Lists the import statuses of a Super Simples event file, each with a readable description.
 */
package br.com.ralronex.tributos.enums.supersimples.evento;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoSuperSimplesArquivoEvento {
    CRIADO("Criado"),
    IMPORTANDO("Importando"),
    IMPORTADO("Importado"),
    ERRO_IMPORTACAO("Erro na importação");

    private final String descricao;
}
