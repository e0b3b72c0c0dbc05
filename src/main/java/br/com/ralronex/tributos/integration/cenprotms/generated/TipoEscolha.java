/*
 * Choice of SIM or NAO, serialized by constant name. fromValue is case-sensitive, so lowercase
 * input makes valueOf throw.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "tipoEscolha")
@XmlEnum
public enum TipoEscolha {

    SIM,
    NAO;

    public String value() {
        return name();
    }

    public static TipoEscolha fromValue(String v) {
        return valueOf(v);
    }

}
