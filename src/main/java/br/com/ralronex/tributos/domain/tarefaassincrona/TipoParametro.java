package br.com.ralronex.tributos.domain.tarefaassincrona;

import lombok.Getter;

/**
 * Type of the text value of an asynchronous task parameter; stored by constant name in tarefaassincronaparametro.tipo.
 */
@Getter
public enum TipoParametro {

    TEXTO("Texto"),
    NUMBER("Número"),
    DATA("Data");

    private final String descricao;

    TipoParametro(String descricao) {
        this.descricao = descricao;
    }

    /**
     * The constant whose name is the stored value, or null for null or an unknown name.
     */
    public static TipoParametro fromValue(String value) {
        for (TipoParametro tipo : values()) {
            if (tipo.name().equals(value)) {
                return tipo;
            }
        }
        return null;
    }
}
