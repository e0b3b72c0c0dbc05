/*
 * JAXB-bound request payload that carries an integer CODIGO_CONVENENTE and a long
 * IDENTIFICADOR_QRCODE, in that element order, mapped straight from the fields.
 */
package br.com.ralronex.soap.webservice.caixa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_entrada_negocial_Type", propOrder = {
    "codigoconvenente",
    "identificadorqrcode"
})
public class DadosEntradaNegocialType{

    // Primitive fields have no null, so an absent element unmarshals as 0, and both elements are
    // always written when marshalling.
    @XmlElement(name = "CODIGO_CONVENENTE")
    protected int codigoconvenente;
    @XmlElement(name = "IDENTIFICADOR_QRCODE")
    protected long identificadorqrcode;
    
    public int getCODIGOCONVENENTE() {
        return codigoconvenente;
    }
    
    public void setCODIGOCONVENENTE(int value) {
        this.codigoconvenente = value;
    }
    
    public long getIDENTIFICADORQRCODE() {
        return identificadorqrcode;
    }
    
    public void setIDENTIFICADORQRCODE(long value) {
        this.identificadorqrcode = value;
    }

}
