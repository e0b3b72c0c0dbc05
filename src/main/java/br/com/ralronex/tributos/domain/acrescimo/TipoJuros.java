/*
 * Enumerates the rules for charging interest, each constant pairing a one-letter code and a label
 * with the CalculoJuros strategy that computes the interest. Jackson writes a constant as its code
 * via getValue and resolves it back via fromValue against ENUM_VALUES. That map is filled only
 * after all eight constants are constructed.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJuros;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosAposVencimento;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosDiario;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosMesCompleto;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosMesCorrido;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosMesIncompleto;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosProximoMes;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosUnicoNaParcela;
import br.com.ralronex.tributos.service.acrescimo.calculo.juros.CalculoJurosViradaMes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

@Getter
public enum TipoJuros implements EnumConverter<TipoJuros, String> {

    /**
     * Codes are unique only inside this enum. C is MES_COMPLETO here but ACUMULADO in
     * FormaCalculo, and A is APOS_VENCIMENTO here but ANUAL in PeriodoCorrecao. A stored code
     * therefore means nothing without knowing which enum it belongs to.
     */
    MES_COMPLETO("C", "Mês Completo", new CalculoJurosMesCompleto()),
    MES_INCOMPLETO("I", "Mês Incompleto", new CalculoJurosMesIncompleto()),
    PROXIMO_MES("P", "Próximo Mês", new CalculoJurosProximoMes()),
    /**
     * DIARIO is coded F, not D, unlike PeriodoCorrecao.DIARIO, so the two daily constants do not
     * share a code.
     */
    DIARIO("F", "Diário", new CalculoJurosDiario()),
    MES_CORRIDO("M", "Mês Corrido", new CalculoJurosMesCorrido()),
    APOS_VENCIMENTO("A", "Após Vencimento", new CalculoJurosAposVencimento()),
    UNICO_NA_PARCELA("U", "Único na Parcela", new CalculoJurosUnicoNaParcela()),
    VIRADA_MES("V", "Virada do Mês", new CalculoJurosViradaMes());

    private final String codigo;
    private final String descricao;
    private final CalculoJuros calculoJuros;

    TipoJuros(String codigo, String descricao, CalculoJuros calculoJuros) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.calculoJuros = calculoJuros;
    }

    public static final EnumValues<TipoJuros, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoJuros.class);

    @JsonCreator
    public static TipoJuros fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }


}
