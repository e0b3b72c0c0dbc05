package br.com.ralronex.soap.webservice.caixa.manutencao;

import br.gov.obletor.sibar.DADOSSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * DADOS block of an answer: the exception text or business-control entries (from the base type) and the result of the registration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_saida_Type", propOrder = {"incluiboleto"})
public class DadosSaidaType extends DADOSSAIDATYPE {

    @XmlElement(name = "INCLUI_BOLETO")
    protected IncluiBoletoSaidaType incluiboleto;

    public IncluiBoletoSaidaType getINCLUIBOLETO() {
        return incluiboleto;
    }

    public void setINCLUIBOLETO(IncluiBoletoSaidaType value) {
        this.incluiboleto = value;
    }
}
