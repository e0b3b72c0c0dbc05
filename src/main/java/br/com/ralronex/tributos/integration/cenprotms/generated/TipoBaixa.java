/*
 * Two kinds of baixa, written to XML as their constant names. value and fromValue round-trip
 * through name and valueOf, which rejects unmatched text.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "tipoBaixa")
@XmlEnum
public enum TipoBaixa {

    DESISTENCIA,
    CANCELAMENTO;

    public String value() {
        return name();
    }

    public static TipoBaixa fromValue(String v) {
        return valueOf(v);
    }

}
