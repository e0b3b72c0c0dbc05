/*
 * Lists the statuses of a PGFN file through import, validation and processing, with its own error
 * status for each stage.
 */
package br.com.ralronex.tributos.enums.supersimples.pgfn;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoArquivoPgfn {
    CRIADO("Criado"),
    IMPORTANDO("Importando"),
    IMPORTADO("Importado"),
    ERRO_IMPORTACAO("Erro na importação"),
    VALIDANDO("Validando"),
    VALIDADO("Validado"),
    ERRO_VALIDACAO("Erro na validação"),
    PROCESSANDO("Processando"),
    PROCESSADO("Processado"),
    ERRO_PROCESSAMENTO("Erro no processamento");

    private final String descricao;
}
