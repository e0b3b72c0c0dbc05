package br.com.ralronex.tributos.domain;

import lombok.Getter;

/**
 * Which address a registration's mail goes to; stored by constant name (CadastroGeral.tipoEnderecoCorrespondencia).
 */
@Getter
public enum TipoEnderecoCorrespondencia {

    ENDERECO_PESSOA("Endereço da Pessoa"),
    LOCALIZACAO_IMOVEL("Localização do Imóvel"),
    OUTROS("Outros");

    private final String descricao;

    TipoEnderecoCorrespondencia(String descricao) {
        this.descricao = descricao;
    }

    /**
     * The stored value: the constant name.
     */
    public String getValue() {
        return name();
    }
}
