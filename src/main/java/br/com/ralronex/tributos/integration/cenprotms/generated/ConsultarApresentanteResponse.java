/*
 * JAXB-bound ConsultarApresentanteResponse wrapper holding a single resultado element of type
 * ApresentanteConsultaResponseData. With field access, JAXB sets resultado directly when reading
 * the reply, and it stays null if the element is absent.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarApresentanteResponse", propOrder = {"resultado"})
public class ConsultarApresentanteResponse {

    protected ApresentanteConsultaResponseData resultado;

    public ApresentanteConsultaResponseData getResultado() {
        return resultado;
    }

    public void setResultado(ApresentanteConsultaResponseData value) {
        this.resultado = value;
    }

}
