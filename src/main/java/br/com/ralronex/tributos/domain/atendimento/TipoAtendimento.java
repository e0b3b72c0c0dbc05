package br.com.ralronex.tributos.domain.atendimento;

import lombok.Getter;

/**
 * How a taxpayer service (atendimento) is given; stored by constant name.
 */
@Getter
public enum TipoAtendimento {

    PRESENCIAL("Presencial"),
    TELEFONE("Telefone"),
    ONLINE("Online");

    private final String descricao;

    TipoAtendimento(String descricao) {
        this.descricao = descricao;
    }

    public boolean isPresencial() {
        return PRESENCIAL.equals(this);
    }

    public boolean isTelefone() {
        return TELEFONE.equals(this);
    }
}
