/*
 * JAXB response envelope that extends SERVICOSAIDATYPE and adds an optional DADOS element holding
 * the DadosSaidaNegocialType payload.
 */
package br.com.ralronex.soap.webservice.caixa;

import br.gov.obletor.sibar.SERVICOSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_saida_negocial_Type", propOrder = {"dados"
})
public class ServicoSaidaNegocialType extends SERVICOSAIDATYPE{
    // Optional, so callers must allow for null when a response carries no DADOS.
    @XmlElement(name = "DADOS")
    protected DadosSaidaNegocialType dados;
    
    public DadosSaidaNegocialType getDADOS() {
        return dados;
    }
    
    public void setDADOS(DadosSaidaNegocialType value) {
        this.dados = value;
    }
}
