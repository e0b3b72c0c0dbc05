/*
 * JAXB request envelope that extends SERVICOENTRADATYPE and adds one DADOS element holding the
 * DadosEntradaNegocialType payload.
 */
package br.com.ralronex.soap.webservice.caixa;

import br.gov.obletor.sibar.SERVICOENTRADATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_entrada_negocial_Type", propOrder = {"dados"})
public class ServicoEntradaNegocialType extends SERVICOENTRADATYPE{
	// JAXB uses required=true for schema generation. It does not stop a null dados from being
	// marshalled.
	@XmlElement(name = "DADOS", required = true)
    protected DadosEntradaNegocialType dados;
	    
	    public DadosEntradaNegocialType getDADOS() {
	        return dados;
	    }
	    
	    public void setDADOS(DadosEntradaNegocialType value) {
	        this.dados = value;
	    }
}
