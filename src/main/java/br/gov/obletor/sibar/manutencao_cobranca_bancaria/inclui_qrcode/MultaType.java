/*
 * Binds the block QrcodeType holds as MULTA, with DATA, VALOR and PERCENTUAL; it has no TIPO
 * element, unlike JurosType and DescontoType.
 */
package br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multa_Type", propOrder = {
    "data",
    "valor",
    "percentual"
})
public class MultaType {

    // DATA is the only element flagged required here, which affects a generated schema but not
    // these setters, and it is formatted as an xs:date.
    @XmlElement(name = "DATA", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;
    // Each amount is omitted from the output when null.
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;
    @XmlElement(name = "PERCENTUAL")
    protected BigDecimal percentual;

    public XMLGregorianCalendar getDATA() {
        return data;
    }

    public void setDATA(XMLGregorianCalendar value) {
        this.data = value;
    }

    public BigDecimal getVALOR() {
        return valor;
    }

    public void setVALOR(BigDecimal value) {
        this.valor = value;
    }

    public BigDecimal getPERCENTUAL() {
        return percentual;
    }

    public void setPERCENTUAL(BigDecimal value) {
        this.percentual = value;
    }

}
