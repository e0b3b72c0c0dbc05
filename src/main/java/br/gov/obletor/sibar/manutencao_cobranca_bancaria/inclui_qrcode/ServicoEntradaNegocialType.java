/*
 * Binds the request envelope: a required DADOS payload written after the elements the inherited
 * SERVICOENTRADATYPE binds, wrapped for marshalling by ObjectFactory.createSERVICOENTRADA.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import br.gov.obletor.sibar.SERVICOENTRADATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_entrada_negocial_Type", propOrder = {
    "dados"
})
public class ServicoEntradaNegocialType extends SERVICOENTRADATYPE {

    // The required flag is not enforced by setDADOS, so a null leaves DADOS out.
    @XmlElement(name = "DADOS", required = true)
    protected DadosEntradaNegocialType dados;

    public DadosEntradaNegocialType getDADOS() {
        return dados;
    }

    public void setDADOS(DadosEntradaNegocialType value) {
        this.dados = value;
    }

}
