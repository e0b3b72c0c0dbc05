package br.gov.obletor.sibar;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the DADOS block of every answer of the bus: an exception text, or the business-control entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DADOS_SAIDA_TYPE", propOrder = {"excecao", "controlenegocial"})
@XmlSeeAlso({ br.com.ralronex.soap.webservice.caixa.manutencao.DadosSaidaType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode.DadosSaidaNegocialType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode.DadosSaidaNegocialType.class,
    br.com.ralronex.soap.webservice.caixa.DadosSaidaNegocialType.class })
public class DADOSSAIDATYPE {

    @XmlElement(name = "EXCECAO")
    protected String excecao;

    @XmlElement(name = "CONTROLE_NEGOCIAL")
    protected List<CONTROLENEGOCIALTYPE> controlenegocial;

    public String getEXCECAO() {
        return excecao;
    }

    public void setEXCECAO(String value) {
        this.excecao = value;
    }

    /**
     * The live list: add to it to send more CONTROLE_NEGOCIAL elements.
     */
    public List<CONTROLENEGOCIALTYPE> getCONTROLENEGOCIAL() {
        if (controlenegocial == null) {
            controlenegocial = new ArrayList<>();
        }
        return this.controlenegocial;
    }
}
