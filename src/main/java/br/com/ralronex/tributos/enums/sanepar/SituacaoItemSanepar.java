/*
 * Tracks an item's state through import, validation, debit generation, boleto generation and
 * payment. Each step has a success state and an error state whose code is the step letter prefixed
 * with E. The permite methods say which states may enter a step: the success state of the previous
 * step, or the step's own error state, so a failed step can be retried.
 */
package br.com.ralronex.tributos.enums.sanepar;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoItemSanepar implements EnumConverter<SituacaoItemSanepar, String> {
    IMPORTADO("I", "Importado"),
    ERRO_IMPORTACAO("E", "Erro importação"),

    VALIDADO("V", "Validado"),
    ERRO_VALIDACAO("EV", "Erro validação"),

    DEBITO_GERADO("D", "Débito Gerado"),
    ERRO_GERACAO_DEBITO("ED", "Erro geração de débito"),

    BOLETO_GERADO("B", "Boleto Gerado"),
    ERRO_GERACAO_BOLETO("EB", "Erro geração de boleto"),

    PAGO("P", "Pago"),
    ERRO_GERACAO_PAGAMENTO("EP", "Erro geração de pagamento");

    private String codigo;
    private String descricao;

    /**
     * Public and built after the constants; fromValue resolves two-letter error codes such as "EV"
     * through it, as well as the one-letter ones.
     */
    public static final EnumValues<SituacaoItemSanepar, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoItemSanepar.class);

    @JsonCreator
    public static SituacaoItemSanepar fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getValue() {
        return this.codigo;
    }

    /**
     * Debit generation accepts VALIDADO, or ERRO_GERACAO_DEBITO to retry a failed attempt.
     */
    public boolean permiteGerarDebito() {
        return Arrays.asList(VALIDADO, ERRO_GERACAO_DEBITO).contains(this);
    }

    /**
     * Boleto generation needs a generated debit, or a previous boleto failure to retry.
     */
    public boolean permiteGerarBoleto() {
        return Arrays.asList(DEBITO_GERADO, ERRO_GERACAO_BOLETO).contains(this);
    }

    /**
     * Payment write-off accepts BOLETO_GERADO, or ERRO_GERACAO_PAGAMENTO to retry it.
     */
    public boolean permiteBaixa() {
        return Arrays.asList(BOLETO_GERADO, ERRO_GERACAO_PAGAMENTO).contains(this);

    }

    /**
     * Union of the three checks above, so it is true exactly when one of them is. IMPORTADO,
     * ERRO_IMPORTACAO, ERRO_VALIDACAO and PAGO all return false.
     */
    public boolean permiteProcessarBaixa() {
        return Arrays.asList(VALIDADO, DEBITO_GERADO, ERRO_GERACAO_DEBITO, BOLETO_GERADO, ERRO_GERACAO_BOLETO, ERRO_GERACAO_PAGAMENTO).contains(this);
    }
}
