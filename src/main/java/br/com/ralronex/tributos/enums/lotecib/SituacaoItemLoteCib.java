/*
 * Lists the states an item of a Cib lot can be in, each with a display label and a colour keyword
 * ("positive", "warning" or "negative") for showing it.
 */
package br.com.ralronex.tributos.enums.lotecib;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.Getter;

public enum SituacaoItemLoteCib implements EnumConverter<SituacaoItemLoteCib, String> {

    APTO("Apto", "positive"),
    PENDENTE("Pendente", "warning"),
    ENVIADO("Enviado", "positive"),
    ERRO_ENVIO("Erro no Envio", "negative");

    public static final EnumValues<SituacaoItemLoteCib, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoItemLoteCib.class);

    private final String descricao;

    @Getter
    private final String cor;

    SituacaoItemLoteCib(final String descricao, final String cor) {
        this.descricao = descricao;
        this.cor = cor;
    }

    /**
     * The value is the constant's own name, so ERRO_ENVIO gives "ERRO_ENVIO", and renaming a
     * constant changes what getValue returns.
     */
    @Override
    public String getValue() {
        return this.name();
    }

    /**
     * descricao has no Lombok getter, unlike cor, so this override supplies the interface's
     * getDescricao.
     */
    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
