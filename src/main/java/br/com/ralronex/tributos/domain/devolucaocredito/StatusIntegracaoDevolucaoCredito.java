/*
 * Lists the integration states of a credit refund, each with a display description, and converts
 * them to and from JSON by constant name through a shared lookup map. The two error and
 * cancellation states are the only ones that allow a resend, and every other non-null state counts
 * as already sent to accounting.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public enum StatusIntegracaoDevolucaoCredito implements EnumConverter<StatusIntegracaoDevolucaoCredito, String> {
    ENVIADO("Enviado"),
    AGUARDANDO("Aguardando"),
    REMESSA_GERADA("Remessa gerada"),
    ERRO_INTEGRACAO("Erro de integração"),
    DEVOLVIDO("Devolvido"),
    ERRO_RETORNO("Erro no retorno"),
    CANCELADA_CONTABILIDADE("Cancelada pela contabilidade");

    private final String descricao;

    /**
     * Built once when the class loads, from all constants; fromValue maps incoming JSON text back
     * to a constant through it.
     */
    public static final EnumValues<StatusIntegracaoDevolucaoCredito, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(StatusIntegracaoDevolucaoCredito.class);

    StatusIntegracaoDevolucaoCredito(String descricao) {
        this.descricao = descricao;

    }

    @JsonCreator
    public static StatusIntegracaoDevolucaoCredito fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    @JsonValue
    public String getValue() {
        // Serializes as the constant name, such as "REMESSA_GERADA", not as the description
        // "Remessa gerada".
        return name();
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public boolean isErroIntegracao() {
        return this.equals(ERRO_INTEGRACAO);
    }

    public boolean permiteReenvio() {
        return this.equals(ERRO_INTEGRACAO) || this.equals(CANCELADA_CONTABILIDADE);
    }

    /**
     * Null gives false; for example AGUARDANDO gives true, while ERRO_INTEGRACAO and
     * CANCELADA_CONTABILIDADE give false because they still allow a resend.
     */
    public static boolean foiEnviadoParaContabilidade(final StatusIntegracaoDevolucaoCredito status) {
        return Objects.nonNull(status) && !status.permiteReenvio();
    }
}
