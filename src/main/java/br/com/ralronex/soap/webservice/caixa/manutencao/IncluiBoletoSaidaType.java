/*
 * JAXB binding of the INCLUI_BOLETO part of an answer, filled by unmarshalling rather than by
 * callers. All three elements are optional, so any that is missing from the reply stays null.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to the registration of a boleto: bar code, digitable line and, for hybrid boletos, the Pix QR code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inclui_boleto_saida_Type", propOrder = {"codigobarras", "linhadigitavel", "qrcode"})
public class IncluiBoletoSaidaType {

    @XmlElement(name = "CODIGO_BARRAS")
    protected String codigobarras;

    @XmlElement(name = "LINHA_DIGITAVEL")
    protected String linhadigitavel;

    // Stays null when the reply carries no QRCODE element, which callers must handle.
    @XmlElement(name = "QRCODE")
    protected String qrcode;

    public String getCODIGOBARRAS() {
        return codigobarras;
    }

    public void setCODIGOBARRAS(String value) {
        this.codigobarras = value;
    }

    public String getLINHADIGITAVEL() {
        return linhadigitavel;
    }

    public void setLINHADIGITAVEL(String value) {
        this.linhadigitavel = value;
    }

    public String getQRCODE() {
        return qrcode;
    }

    public void setQRCODE(String value) {
        this.qrcode = value;
    }
}
