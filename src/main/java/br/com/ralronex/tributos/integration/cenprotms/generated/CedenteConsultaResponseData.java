/*
 * JAXB-bound cedente-consulta-response type holding a total count, a list of CedenteResponse
 * records and a StatusResponse, in that element order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-consulta-response", propOrder = {"total", "cedente", "resposta"})
public class CedenteConsultaResponseData {

    // total is a separate primitive that defaults to 0. Nothing here ties it to the size of the
    // cedente list.
    protected int total;
    @XmlElement(nillable = true)
    protected List<CedenteResponse> cedente;
    protected StatusResponse resposta;

    public int getTotal() {
        return total;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    // Creates an empty list on first access and returns that same list, to be filled in place; it
    // never returns null.
    public List<CedenteResponse> getCedente() {
        if (cedente == null) {
            cedente = new ArrayList<>();
        }
        return this.cedente;
    }

    public StatusResponse getResposta() {
        return resposta;
    }

    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
