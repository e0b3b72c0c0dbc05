package br.com.ralronex.tributos.domain.atendimento;

import lombok.Getter;

/**
 * Whether a taxpayer service (atendimento) is about a taxpayer or about one registration; stored by constant name.
 */
@Getter
public enum TipoFiltroAtendimento {

    CONTRIBUINTE("Contribuinte"),
    CADASTRO("Cadastro");

    private final String descricao;

    TipoFiltroAtendimento(String descricao) {
        this.descricao = descricao;
    }

    public boolean isPorContribuinte() {
        return CONTRIBUINTE.equals(this);
    }
}
