package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de divida-pagar-pagametno complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="divida-pagar-pagametno">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="saldoAtualizado" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataVencimento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="observacao" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="divisaoFinanceira" type="{}xmlDivisaoFinanceira" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "divida-pagar-pagametno", propOrder = {
    "saldoAtualizado",
    "dataVencimento",
    "observacao",
    "divisaoFinanceira"
})
public class DividaPagarPagametno {

    // The class and type are spelled "pagametno". The @XmlType name must match the schema type
    // name exactly, so the spelling stays. saldoAtualizado is the only element the schema
    // requires, and JAXB omits it without error when null unless validation is on.
    @XmlElement(required = true)
    protected String saldoAtualizado;
    // dataVencimento and observacao are optional strings; a null leaves the element out.
    protected String dataVencimento;
    protected String observacao;
    // divisaoFinanceira is an optional nested xmlDivisaoFinanceira block. A null omits the whole
    // block.
    protected XmlDivisaoFinanceira divisaoFinanceira;

    /**
     * Obtém o valor da propriedade saldoAtualizado.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSaldoAtualizado() {
        return saldoAtualizado;
    }

    /**
     * Define o valor da propriedade saldoAtualizado.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSaldoAtualizado(String value) {
        this.saldoAtualizado = value;
    }

    /**
     * Obtém o valor da propriedade dataVencimento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataVencimento() {
        return dataVencimento;
    }

    /**
     * Define o valor da propriedade dataVencimento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataVencimento(String value) {
        this.dataVencimento = value;
    }

    /**
     * Obtém o valor da propriedade observacao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObservacao() {
        return observacao;
    }

    /**
     * Define o valor da propriedade observacao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObservacao(String value) {
        this.observacao = value;
    }

    /**
     * Obtém o valor da propriedade divisaoFinanceira.
     * 
     * @return
     *     possible object is
     *     {@link XmlDivisaoFinanceira }
     *     
     */
    public XmlDivisaoFinanceira getDivisaoFinanceira() {
        return divisaoFinanceira;
    }

    /**
     * Define o valor da propriedade divisaoFinanceira.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlDivisaoFinanceira }
     *     
     */
    public void setDivisaoFinanceira(XmlDivisaoFinanceira value) {
        this.divisaoFinanceira = value;
    }

}
