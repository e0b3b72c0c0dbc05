package br.com.ralronex.orcamento.client.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Routine (rotina) of the orçamento module whose signatures (assinaturas) are looked up, used to
 * filter the signers of a document.
 */
@Getter
@AllArgsConstructor
public enum RotinaAssinatura {

    RELATORIOS("Relatórios"),
    DOCUMENTOS("Documentos");

    private final String descricao;
}
