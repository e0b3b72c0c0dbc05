/*
 * Maps the one-letter record-type codes of an automatic debit file to their descriptions. The
 * letter is the constant name itself, and fromValue turns a letter read from a file back into a
 * constant.
 */
package br.com.ralronex.tributos.enums;

import java.util.Arrays;

public enum ArquivoDebitoAutomaticoItemTipo {

    A("Header"),
    B("Cadastramento de Débito Automático"),
    C("Ocorrências no Cadastramento do Débito Automático"),
    D("Alteração da Identificação do Cliente na Empresa"),
    E("Débito em Conta"),
    F("Retorno do Débito Automático"),
    H("Ocorrência da Alteração da Identificação do Cliente na Empresa"),
    I("Incentivo de Débito Automático"),
    J("Confirmação de Processamento de Arquivos"),
    K("Lei n.º 10.833"),
    L("Cronograma de Faturamento de Contas / Tributos"),
    T("Total de Clientes debitados"),
    X("Relação de Agências"),
    Z("Trailler");

    private final String descricao;

    ArquivoDebitoAutomaticoItemTipo(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Compares exactly against name(), so case matters. An unknown letter, a lowercase letter or
     * null returns null instead of throwing: "E" gives E, while "G" or "e" gives null.
     */
    public static ArquivoDebitoAutomaticoItemTipo fromValue(String value) {
        return Arrays.stream(ArquivoDebitoAutomaticoItemTipo.values())
                .filter(v -> v.name().equals(value))
                .findFirst()
                .orElse(null);
    }
}
