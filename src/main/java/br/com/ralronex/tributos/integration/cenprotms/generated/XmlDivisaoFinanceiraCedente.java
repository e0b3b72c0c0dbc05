/*
 * Pairs a cedente codigo with its valor for the xmlDivisaoFinanceiraCedente XML type, bound field
 * by field in propOrder order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xmlDivisaoFinanceiraCedente", propOrder = {
    "codigo",
    "valor"
})
public class XmlDivisaoFinanceiraCedente {

    @XmlElement(required = true)
    protected String codigo;
    // Primitive double, so an absent element reads as 0.0, indistinguishable from an explicit
    // zero.
    protected double valor;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double value) {
        this.valor = value;
    }

}
