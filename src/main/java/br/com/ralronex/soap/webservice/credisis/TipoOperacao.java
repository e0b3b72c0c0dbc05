/*
 * Enum of operation kinds whose XML value is the constant name itself.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TipoOperacao")
@XmlEnum
public enum TipoOperacao {

    INCLUSAO,
    ALTERACAO,
    BAIXA,
    BAIXA_MANUAL,
    BAIXA_PIX,
    CANCELAMENTO;

    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, which requires an exact, case-sensitive match: unknown names throw
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static TipoOperacao fromValue(String v) {
        return valueOf(v);
    }

}
