/*
 * Builds the business request envelope by extending the SIBAR entry type and adding one required
 * DADOS element. Under JAXB inheritance, DADOS follows the inherited elements in the sequence.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import br.gov.obletor.sibar.SERVICOENTRADATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_entrada_negocial_Type", propOrder = {
        "dados"
})
public class ServicoEntradaNegocialType
        extends SERVICOENTRADATYPE {

    // Required here, while the matching DADOS in ServicoSaidaNegocialType is optional.
    @XmlElement(name = "DADOS", required = true)
    protected DadosEntradaType dados;

    public DadosEntradaType getDADOS() {
        return dados;
    }

    public void setDADOS(DadosEntradaType value) {
        this.dados = value;
    }

}
