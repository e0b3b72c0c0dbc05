/*
 * JAXB binding of the DADOS request block. Both operations are optional elements, written in
 * propOrder with INCLUI_BOLETO first. A null field is left out of the XML, and the class does not
 * check how many operations are set.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * DADOS block of a request: one operation, either registering (INCLUI_BOLETO) or writing off (BAIXA_BOLETO) a boleto.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_entrada_Type", propOrder = {"incluiboleto", "baixaboleto"})
public class DadosEntradaType {

    // Element names come from the annotation, not from the field name, when marshalling.
    @XmlElement(name = "INCLUI_BOLETO")
    protected IncluiBoletoEntradaType incluiboleto;

    @XmlElement(name = "BAIXA_BOLETO")
    protected BaixaBoletoEntradaType baixaboleto;

    public IncluiBoletoEntradaType getINCLUIBOLETO() {
        return incluiboleto;
    }

    public void setINCLUIBOLETO(IncluiBoletoEntradaType value) {
        this.incluiboleto = value;
    }

    public BaixaBoletoEntradaType getBAIXABOLETO() {
        return baixaboleto;
    }

    public void setBAIXABOLETO(BaixaBoletoEntradaType value) {
        this.baixaboleto = value;
    }
}
