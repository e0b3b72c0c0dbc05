/*
 * Maps the TIPO_TYPE XML enumeration, whose values are written exactly as the Java constant names.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TIPO_TYPE")
@XmlEnum
public enum TIPOTYPE {

    HIBRIDO,
    PADRAO,
    QRCODE;


    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so an unknown or differently cased string throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static TIPOTYPE fromValue(String v) {
        return valueOf(v);
    }

}
