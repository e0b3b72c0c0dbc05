/*
 * JAXB binding of the payment rules, written in the order TIPO, QUANTIDADE_PERMITIDA,
 * VALOR_MINIMO, VALOR_MAXIMO. Only TIPO is marked required, and the optional elements are left out
 * when they are null.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Payment rules of a boleto: whether divergent amounts are accepted, how many payments and the amount limits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pagamento_Type", propOrder = {"tipo", "quantidadepermitida", "valorminimo", "valormaximo"})
public class PagamentoType {

    @XmlElement(name = "TIPO", required = true)
    protected String tipo;

    // A Short bounds the count at 32767.
    @XmlElement(name = "QUANTIDADE_PERMITIDA")
    protected Short quantidadepermitida;

    // The class does not check the minimum against the maximum; both amounts are sent with the
    // scale they were given.
    @XmlElement(name = "VALOR_MINIMO")
    protected BigDecimal valorminimo;

    @XmlElement(name = "VALOR_MAXIMO")
    protected BigDecimal valormaximo;

    public String getTIPO() {
        return tipo;
    }

    public void setTIPO(String value) {
        this.tipo = value;
    }

    public Short getQUANTIDADEPERMITIDA() {
        return quantidadepermitida;
    }

    public void setQUANTIDADEPERMITIDA(Short value) {
        this.quantidadepermitida = value;
    }

    public BigDecimal getVALORMINIMO() {
        return valorminimo;
    }

    public void setVALORMINIMO(BigDecimal value) {
        this.valorminimo = value;
    }

    public BigDecimal getVALORMAXIMO() {
        return valormaximo;
    }

    public void setVALORMAXIMO(BigDecimal value) {
        this.valormaximo = value;
    }
}
