/*
 * JAXB-bound cedente-cadastro-response type that pairs a list of CedenteResponse records with a
 * StatusResponse. It has the shape of CedenteConsultaResponseData without the total count.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cedente-cadastro-response", propOrder = {"cedente", "resposta"})
public class CedenteCadastroResponseData {

    @XmlElement(nillable = true)
    protected List<CedenteResponse> cedente;
    protected StatusResponse resposta;

    // Creates the list on the first call and returns the live instance. Callers fill it directly,
    // since there is no setter, and the result is never null.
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
