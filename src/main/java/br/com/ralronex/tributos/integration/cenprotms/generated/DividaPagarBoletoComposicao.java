package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de divida-pagar-boleto-composicao complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="divida-pagar-boleto-composicao">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="valorSaldoOriginal" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="valorSaldoAtualizado" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="valorEmolumentos" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="valorTaxas" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "divida-pagar-boleto-composicao", propOrder = {
    "valorSaldoOriginal",
    "valorSaldoAtualizado",
    "valorEmolumentos",
    "valorTaxas"
})
public class DividaPagarBoletoComposicao {

    // Four optional amounts, all carried as strings, and any of them may be null. No relation
    // among them is computed or checked here; for example, nothing sums emolumentos and taxas or
    // compares them with the updated balance. Element order follows propOrder, and fields are
    // bound directly.
    protected String valorSaldoOriginal;
    protected String valorSaldoAtualizado;
    protected String valorEmolumentos;
    protected String valorTaxas;

    /**
     * Obtém o valor da propriedade valorSaldoOriginal.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValorSaldoOriginal() {
        // Returns the text as received. Callers must handle null and convert it to a number
        // themselves.
        return valorSaldoOriginal;
    }

    /**
     * Define o valor da propriedade valorSaldoOriginal.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValorSaldoOriginal(String value) {
        this.valorSaldoOriginal = value;
    }

    /**
     * Obtém o valor da propriedade valorSaldoAtualizado.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValorSaldoAtualizado() {
        return valorSaldoAtualizado;
    }

    /**
     * Define o valor da propriedade valorSaldoAtualizado.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValorSaldoAtualizado(String value) {
        this.valorSaldoAtualizado = value;
    }

    /**
     * Obtém o valor da propriedade valorEmolumentos.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValorEmolumentos() {
        return valorEmolumentos;
    }

    /**
     * Define o valor da propriedade valorEmolumentos.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValorEmolumentos(String value) {
        this.valorEmolumentos = value;
    }

    /**
     * Obtém o valor da propriedade valorTaxas.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValorTaxas() {
        return valorTaxas;
    }

    /**
     * Define o valor da propriedade valorTaxas.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValorTaxas(String value) {
        this.valorTaxas = value;
    }

}
