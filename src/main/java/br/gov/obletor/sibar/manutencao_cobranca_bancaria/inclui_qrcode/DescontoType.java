/*
 * Binds a block of TIPO, DATA, VALOR and PERCENTUAL that QrcodeType holds under DESCONTO; no
 * element is marked required, so any combination may be set or left null.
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
@XmlType(name = "desconto_Type", propOrder = {
    "tipo",
    "data",
    "valor",
    "percentual"
})
public class DescontoType {

    @XmlElement(name = "TIPO")
    protected String tipo;
    @XmlElement(name = "DATA")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar data;
    // Nothing here ties VALOR to PERCENTUAL; each is written only when non-null, so setting both
    // sends both.
    @XmlElement(name = "VALOR")
    protected BigDecimal valor;
    @XmlElement(name = "PERCENTUAL")
    protected BigDecimal percentual;

    public String getTIPO() {
        return tipo;
    }

    public void setTIPO(String value) {
        this.tipo = value;
    }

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
