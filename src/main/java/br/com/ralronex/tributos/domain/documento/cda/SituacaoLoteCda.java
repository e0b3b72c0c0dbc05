/*
 * Lists the states of a CDA lot, each with a stored integer code and a display description, and
 * converts between them through a shared lookup map.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoLoteCda implements EnumConverter<SituacaoLoteCda, Integer> {
    GERANDO_SIMULACAO(1, "Gerando Simulação"),
    SIMULACAO_GERADA(2, "Simulação Gerada"),
    GERANDO_CERTIDAO(3, "Gerando Certidão"),
    CERTIDAO_GERADA(4, "Certidão Gerada"),
    CANCELADO(5, "Cancelado"),
    ERRO_SIMULACAO(6, "Erro ao Gerar Simulação"),
    GERANDO_PROTESTO(7, "Gerando Protesto"),
    PROTESTO_GERADO(8, "Protesto Gerado"),
    ERRO_PROTESTO(9, "Erro ao Gerar Protesto");

    private final Integer codigo;
    private final String descricao;

    /**
     * Built once from all constants and used by fromValue to map a code back to its constant.
     */
    public static final EnumValues<SituacaoLoteCda, Integer> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLoteCda.class);

    SituacaoLoteCda(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoLoteCda fromValue(Integer value) {
        return ENUM_VALUES.getEnum(value);
    }

	@Override
	@JsonValue
	public Integer getValue() {
		return this.codigo;
	}

    @Override
    public String getDescricao() {
        return descricao;
    }
}
