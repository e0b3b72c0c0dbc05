/*
 * Two due-date filters, overdue and not yet due, each carrying only a display label; no code is
 * stored, so the constant name is the only identifier.
 */
package br.com.ralronex.tributos.domain;

public enum SituacaoVencimentoEnum {

    VENCIDOS("Vencidos"),
    A_VENCER("A Vencer");

    private final String descricao;

    SituacaoVencimentoEnum(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
