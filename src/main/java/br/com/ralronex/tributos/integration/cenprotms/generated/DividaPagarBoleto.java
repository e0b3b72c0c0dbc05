package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de divida-pagar-boleto complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="divida-pagar-boleto">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="valor" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="dataVencimento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="linhaDigitavel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="copiaColaPix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="boletoBase64" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="boletoComposicao" type="{}divida-pagar-boleto-composicao" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "divida-pagar-boleto", propOrder = {
    "valor",
    "dataVencimento",
    "linhaDigitavel",
    "copiaColaPix",
    "boletoBase64",
    "boletoComposicao"
})
public class DividaPagarBoleto {

    // Every element of divida-pagar-boleto is optional, so after unmarshalling any getter may
    // return null, including the nested boletoComposicao. Element names come from the field names,
    // and their order from propOrder.
    protected String valor;
    protected String dataVencimento;
    // linhaDigitavel and copiaColaPix are kept as received text, with no length or character
    // check.
    protected String linhaDigitavel;
    protected String copiaColaPix;
    // boletoBase64 holds the document as encoded text. Nothing here decodes it or checks that it
    // is valid Base64; decoding is left to the caller.
    protected String boletoBase64;
    // boletoComposicao is null when the element is absent, so check it before reading the amounts
    // inside.
    protected DividaPagarBoletoComposicao boletoComposicao;

    /**
     * Obtém o valor da propriedade valor.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValor() {
        return valor;
    }

    /**
     * Define o valor da propriedade valor.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValor(String value) {
        this.valor = value;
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
     * Obtém o valor da propriedade linhaDigitavel.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    /**
     * Define o valor da propriedade linhaDigitavel.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinhaDigitavel(String value) {
        this.linhaDigitavel = value;
    }

    /**
     * Obtém o valor da propriedade copiaColaPix.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCopiaColaPix() {
        return copiaColaPix;
    }

    /**
     * Define o valor da propriedade copiaColaPix.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCopiaColaPix(String value) {
        this.copiaColaPix = value;
    }

    /**
     * Obtém o valor da propriedade boletoBase64.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBoletoBase64() {
        return boletoBase64;
    }

    /**
     * Define o valor da propriedade boletoBase64.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBoletoBase64(String value) {
        this.boletoBase64 = value;
    }

    /**
     * Obtém o valor da propriedade boletoComposicao.
     * 
     * @return
     *     possible object is
     *     {@link DividaPagarBoletoComposicao }
     *     
     */
    public DividaPagarBoletoComposicao getBoletoComposicao() {
        return boletoComposicao;
    }

    /**
     * Define o valor da propriedade boletoComposicao.
     * 
     * @param value
     *     allowed object is
     *     {@link DividaPagarBoletoComposicao }
     *     
     */
    public void setBoletoComposicao(DividaPagarBoletoComposicao value) {
        this.boletoComposicao = value;
    }

}
