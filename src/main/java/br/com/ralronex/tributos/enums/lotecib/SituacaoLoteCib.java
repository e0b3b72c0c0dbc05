/*
 * Lists the stages a Cib lot goes through, from building a simulation to sending it, plus deletion
 * and error outcomes, each with a label and a colour keyword. Stages in progress use "warning",
 * finished ones "positive", and errors and deletion "negative".
 */
package br.com.ralronex.tributos.enums.lotecib;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.Getter;

public enum SituacaoLoteCib implements EnumConverter<SituacaoLoteCib, String> {

    GERANDO_SIMULACAO("Gerando Simulação", "warning"),
    SIMULACAO_GERADA("Simulação Gerada", "positive"),
    ERRO_SIMULACAO("Erro ao Gerar Simulação", "negative"),
    LOTE_EXCLUIDO("Lote Excluído", "negative"),
    ENVIANDO("Enviando", "warning"),
    LOTE_ENVIADO("Lote Enviado", "positive"),
    ERRO_ENVIO("Erro ao Enviar", "negative");

    public static final EnumValues<SituacaoLoteCib, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLoteCib.class);

    private final String descricao;

    @Getter
    private final String cor;

    SituacaoLoteCib(final String descricao, final String cor) {
        this.descricao = descricao;
        this.cor = cor;
    }

    /**
     * Returns name(), so a stored value such as "LOTE_ENVIADO" stays tied to the constant's
     * identifier rather than its label.
     */
    @Override
    public String getValue() {
        return this.name();
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
