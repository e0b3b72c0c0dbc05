/*
 * INCLUIR, ALTERAR and EXCLUIR are bound to XML by name. value returns name() and fromValue
 * delegates to valueOf, which throws on unmatched text.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "tipoOperacao")
@XmlEnum
public enum TipoOperacao {

    INCLUIR,
    ALTERAR,
    EXCLUIR;

    public String value() {
        return name();
    }

    public static TipoOperacao fromValue(String v) {
        return valueOf(v);
    }

}
