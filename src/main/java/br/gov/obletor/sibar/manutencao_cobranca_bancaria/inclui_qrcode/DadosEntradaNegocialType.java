/*
 * Binds the request payload of CODIGO_CONVENENTE plus a nested QRCODE structure; JAXB reads and
 * writes the fields directly, in propOrder sequence, and the accessors only read or replace them.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_entrada_negocial_Type", propOrder = {
    "codigoconvenente",
    "qrcode"
})
public class DadosEntradaNegocialType {

    @XmlElement(name = "CODIGO_CONVENENTE")
    protected int codigoconvenente;
    @XmlElement(name = "QRCODE", required = true)
    protected QrcodeType qrcode;

    public int getCODIGOCONVENENTE() {
        return codigoconvenente;
    }

    public void setCODIGOCONVENENTE(int value) {
        this.codigoconvenente = value;
    }

    public QrcodeType getQRCODE() {
        return qrcode;
    }

    public void setQRCODE(QrcodeType value) {
        this.qrcode = value;
    }

}
