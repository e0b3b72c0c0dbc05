/*
 * Builds the business response envelope by extending the SIBAR output type and adding an optional
 * DADOS element after the inherited ones.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import br.gov.obletor.sibar.SERVICOSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_saida_negocial_Type", propOrder = {
        "dados"
})
public class ServicoSaidaNegocialType
        extends SERVICOSAIDATYPE {

    // Without required, a response may lack DADOS, and getDADOS then returns null after
    // unmarshalling.
    @XmlElement(name = "DADOS")
    protected DadosSaidaType dados;

    public DadosSaidaType getDADOS() {
        return dados;
    }

    public void setDADOS(DadosSaidaType value) {
        this.dados = value;
    }

}
