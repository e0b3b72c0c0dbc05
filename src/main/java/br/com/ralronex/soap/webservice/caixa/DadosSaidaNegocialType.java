/*
 * JAXB-bound response payload with QRCODE and URL text elements, read and written through the
 * fields in propOrder sequence.
 */
package br.com.ralronex.soap.webservice.caixa;

import br.gov.obletor.sibar.DADOSSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_saida_negocial_Type", propOrder = {
    "qrcode",
    "url"
})
public class DadosSaidaNegocialType extends DADOSSAIDATYPE{
    
    // Both fields are Strings, so an absent element leaves null, and a null field is left out of
    // the marshalled XML.
    @XmlElement(name = "QRCODE")
    protected String qrcode;
    @XmlElement(name = "URL")
    protected String url;
    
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
