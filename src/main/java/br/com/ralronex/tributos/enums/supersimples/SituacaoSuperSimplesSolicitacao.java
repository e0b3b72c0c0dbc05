/*
 * Lists the statuses a Super Simples request can have, each paired with a readable description
 * exposed through a Lombok-generated getter.
 */
package br.com.ralronex.tributos.enums.supersimples;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoSuperSimplesSolicitacao {
    CRIADO("Criado"),
    IMPORTANDO("Importando"),
    IMPORTADO("Importado"),
    ERRO_IMPORTACAO("Erro na importação"),
    PROCESSANDO("Processando"),
    PROCESSADO("Processado"),
    ERRO_PROCESSAMENTO("Erro na processamento");

    private final String descricao;
}
