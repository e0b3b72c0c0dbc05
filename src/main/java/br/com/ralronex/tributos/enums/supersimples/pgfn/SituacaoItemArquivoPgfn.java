/*
 * Lists the statuses of one PGFN file item, each with a short code used for conversion and JSON
 * creation. It also offers two checks that depend on the current status.
 */
package br.com.ralronex.tributos.enums.supersimples.pgfn;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoItemArquivoPgfn implements EnumConverter<SituacaoItemArquivoPgfn, String> {
    IMPORTADO("I", "Importado"),
    VALIDADO("V", "Validado"),
    ERRO_VALIDACAO("EV", "Erro validação"),
    DEBITO_GERADO("D", "Débito Gerado"),
    ERRO_GERACAO_DEBITO("ED", "Erro geração de débito");

    private String codigo;

    private String descricao;

    @Override
    public String getValue() {
        return codigo;
    }

    public static final EnumValues<SituacaoItemArquivoPgfn, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoItemArquivoPgfn.class);

    @JsonCreator
    public static SituacaoItemArquivoPgfn fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Returns true for IMPORTADO, VALIDADO and ERRO_VALIDACAO, so an item can be checked again
     * after a failed validation. DEBITO_GERADO and ERRO_GERACAO_DEBITO return false.
     */
    public boolean permiteVerificar() {
        return Arrays.asList(ERRO_VALIDACAO, IMPORTADO, VALIDADO)
            .contains(this);
    }

    /**
     * Returns true only for VALIDADO and ERRO_GERACAO_DEBITO. IMPORTADO, ERRO_VALIDACAO and
     * DEBITO_GERADO items do not qualify.
     */
    public boolean permiteBaixar() {
        return Arrays.asList(VALIDADO, ERRO_GERACAO_DEBITO)
            .contains(this);
    }
}
