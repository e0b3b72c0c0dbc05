/*
 * Enum of six period kinds, each bound to a lowercase XML string through @XmlEnumValue and the
 * matching constructor argument.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TipoPeriodo")
@XmlEnum
public enum TipoPeriodo {

    @XmlEnumValue("emissao")
    EMISSAO("emissao"),
    @XmlEnumValue("vencimento")
    VENCIMENTO("vencimento"),
    @XmlEnumValue("cancelamento")
    CANCELAMENTO("cancelamento"),
    @XmlEnumValue("baixa_manual")
    BAIXA_MANUAL("baixa_manual"),
    @XmlEnumValue("operacao")
    OPERACAO("operacao"),
    @XmlEnumValue("credito")
    CREDITO("credito");
    private final String value;

    TipoPeriodo(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Performs a linear, case-sensitive search over the constants: fromValue("baixa_manual")
     * returns BAIXA_MANUAL, while "BAIXA_MANUAL" or null throws IllegalArgumentException carrying
     * the input.
     */
    public static TipoPeriodo fromValue(String v) {
        for (TipoPeriodo c: TipoPeriodo.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
