/*
 * Binds the response payload of an identifier, a QRCODE string and a URL, written after the
 * elements the inherited DADOSSAIDATYPE contributes, since JAXB puts superclass properties first.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import br.gov.obletor.sibar.DADOSSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_saida_negocial_Type", propOrder = {
    "identificadorqrcode",
    "qrcode",
    "url"
})
public class DadosSaidaNegocialType extends DADOSSAIDATYPE {

    @XmlElement(name = "IDENTIFICADOR_QRCODE")
    protected Long identificadorqrcode;
    @XmlElement(name = "QRCODE")
    protected String qrcode;
    @XmlElement(name = "URL")
    protected String url;

    public Long getIDENTIFICADORQRCODE() {
        return identificadorqrcode;
    }

    public void setIDENTIFICADORQRCODE(Long value) {
        this.identificadorqrcode = value;
    }

    public String getQRCODE() {
        return qrcode;
    }

    public void setQRCODE(String value) {
        this.qrcode = value;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String value) {
        this.url = value;
    }

}
