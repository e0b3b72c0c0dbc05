/*
 * Maps the three file kinds to XML by constant name. fromValue uses valueOf, so unknown text
 * throws IllegalArgumentException and null throws NullPointerException.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "tipoArquivo")
@XmlEnum
public enum TipoArquivo {

    RETORNO,
    CONFIRMACAO,
    MOVIMENTO;

    public String value() {
        return name();
    }

    public static TipoArquivo fromValue(String v) {
        return valueOf(v);
    }

}
