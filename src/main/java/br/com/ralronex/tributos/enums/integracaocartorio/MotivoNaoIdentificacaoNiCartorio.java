/*
 * Gives each reason a string code and a label. JSON writes the code through getCodigo and reads it
 * back through fromValue. Unlike some sibling enums, there is no ENUM_VALUES table here; the
 * lookup is only the scan in fromValue.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum MotivoNaoIdentificacaoNiCartorio implements EnumConverter<MotivoNaoIdentificacaoNiCartorio, String> {

    /**
     * Codes "1" and "2" are the only accepted inputs to fromValue.
     */
    SEM_CPF_CNPJ_DECISAO_JUDICIAL("1", "Sem CPF/CNPJ - Decisão Judicial"),
    NAO_CONSTA_DOCUMENTO("2", "Não consta no documento");

    private final String codigo;
    private final String descricao;

    MotivoNaoIdentificacaoNiCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Exact String match over values(); "2" gives NAO_CONSTA_DOCUMENTO, while an unknown, padded
     * or null code gives null instead of throwing.
     */
    @JsonCreator
    public static MotivoNaoIdentificacaoNiCartorio fromValue(String codigo) {
        return Arrays.stream(MotivoNaoIdentificacaoNiCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * JSON carries this code, the same one that getValue returns for the converter contract.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * Returns the same field as getCodigo, so converter and JSON forms stay identical.
     */
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
