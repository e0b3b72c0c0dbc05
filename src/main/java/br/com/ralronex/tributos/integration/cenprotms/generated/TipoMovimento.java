/*
 * Lists twelve movement states written to XML by constant name. No transition rule between them is
 * encoded here, and fromValue throws for any text that does not match a name exactly.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "tipoMovimento")
@XmlEnum
public enum TipoMovimento {

    GERADO,
    ENVIADO,
    CONFIRMADO,
    PAGO,
    CANCELADO,
    DEVOLVIDO,
    PROTESTADO,
    RETIRADO,
    SUSTADO,
    SUSTADO_DEFINITIVO,
    SUSPENSO,
    MOVIMENTO;

    public String value() {
        return name();
    }

    public static TipoMovimento fromValue(String v) {
        return valueOf(v);
    }

}
