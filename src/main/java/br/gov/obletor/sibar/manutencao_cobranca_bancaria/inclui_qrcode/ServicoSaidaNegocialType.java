/*
 * Binds the response envelope: an optional DADOS payload following the inherited SERVICOSAIDATYPE
 * elements, wrapped as a root element by ObjectFactory.createSERVICOSAIDA.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import br.gov.obletor.sibar.SERVICOSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_saida_negocial_Type", propOrder = {
    "dados"
})
public class ServicoSaidaNegocialType extends SERVICOSAIDATYPE {

    // Not required, so a response without DADOS unmarshals with getDADOS returning null.
    @XmlElement(name = "DADOS")
    protected DadosSaidaNegocialType dados;

    public DadosSaidaNegocialType getDADOS() {
        return dados;
    }

    public void setDADOS(DadosSaidaNegocialType value) {
        this.dados = value;
    }

}
