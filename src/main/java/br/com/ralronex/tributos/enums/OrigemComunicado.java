/*
 * Origins of a notice, each with a readable label held in value. The label is the only data, and
 * there is no reverse lookup.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OrigemComunicado {
    LIVRO_DA("Livro de Dívida Ativa"),
    SIMULACAO_CALCULO("Simulação de Cálculo"),
    CONSULTA_DEBITO("Consulta de Débito"),
    GERACAO_CDA("Geração de Certidão de Dívda Ativa"),
    GERACAO_MANUAL("Geração de forma manual");

    @Getter
    private final String value;
}
