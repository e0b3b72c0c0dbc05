/*
 * Enumerates the ways a correction is calculated. Each constant carries a one-letter code, a label
 * and the CalculoCorrecao strategy that performs that calculation. Jackson writes a constant as
 * its code through getValue and reads it back through fromValue, which looks the code up in
 * ENUM_VALUES. IndiceCorrecao keeps one of these for each index.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecao;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoAcumulado;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoAtual;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoProgressivo;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoProgressivoAcumulado;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoVariacao;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

@Getter
public enum FormaCalculo implements EnumConverter<FormaCalculo, String> {

    /**
     * Each strategy is created once, when the enum class initializes, and getCalculoCorrecao
     * returns that same instance on every call.
     */
    PROGRESSIVO("P", "Progressivo", new CalculoCorrecaoProgressivo()),
    VARIACAO("V", "Variação", new CalculoCorrecaoVariacao()),
    VALOR_ATUAL("A", "Valor Atual", new CalculoCorrecaoAtual()),
    ACUMULADO("C", "Acumulado", new CalculoCorrecaoAcumulado()),
    PROGRESSIVO_ACUMULADO("R", "Progressivo Acumulado", new CalculoCorrecaoProgressivoAcumulado());

    private final String codigo;
    private final String descricao;
    private final CalculoCorrecao calculoCorrecao;

    FormaCalculo(String codigo, String descricao, CalculoCorrecao calculoCorrecao) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.calculoCorrecao = calculoCorrecao;
    }

    /**
     * This is declared after the constants, so by Java's enum initialization order all five exist
     * when the lookup map is built.
     */
    public static final EnumValues<FormaCalculo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(FormaCalculo.class);

    @JsonCreator
    public static FormaCalculo fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }
}
