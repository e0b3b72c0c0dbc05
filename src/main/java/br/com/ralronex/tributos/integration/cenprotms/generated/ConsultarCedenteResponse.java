/*
 * Holds the single resultado of the ConsultarCedenteResponse XML type. JAXB sets the field
 * directly, and getResultado returns null when the element is absent, so callers must check before
 * reading it.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarCedenteResponse", propOrder = {
    "resultado"
})
public class ConsultarCedenteResponse {

    protected CedenteConsultaResponseData resultado;

    public CedenteConsultaResponseData getResultado() {
        return resultado;
    }

    public void setResultado(CedenteConsultaResponseData value) {
        this.resultado = value;
    }

}
