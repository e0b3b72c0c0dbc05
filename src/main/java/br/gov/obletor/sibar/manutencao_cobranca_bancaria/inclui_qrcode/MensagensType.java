/*
 * Wraps a repeated MENSAGEM string element as a live list with no setter; callers fill it through
 * the getter.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mensagens_Type", propOrder = {
    "mensagem"
})
public class MensagensType {

    @XmlElement(name = "MENSAGEM", required = true)
    protected List<String> mensagem;

    public List<String> getMENSAGEM() {
        // Lazy creation means an untouched instance marshals no MENSAGEM elements, despite the
        // required flag.
        if (mensagem == null) {
            mensagem = new ArrayList<String>();
        }
        return this.mensagem;
    }

}
