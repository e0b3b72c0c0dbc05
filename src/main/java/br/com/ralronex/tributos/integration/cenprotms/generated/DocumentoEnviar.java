package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de documento-enviar complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="documento-enviar">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="extensao" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="documentoBase64" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documento-enviar", propOrder = {
    "extensao",
    "documentoBase64"
})
public class DocumentoEnviar {

    // Both elements are required by the schema, in the order extensao then documentoBase64. A null
    // in either is silently dropped unless validation is enabled.
    @XmlElement(required = true)
    protected String extensao;
    // The content must already be Base64 text. This class does no encoding or decoding and sets no
    // size limit.
    @XmlElement(required = true)
    protected String documentoBase64;

    /**
     * Obtém o valor da propriedade extensao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtensao() {
        return extensao;
    }

    /**
     * Define o valor da propriedade extensao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtensao(String value) {
        this.extensao = value;
    }

    /**
     * Obtém o valor da propriedade documentoBase64.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentoBase64() {
        return documentoBase64;
    }

    /**
     * Define o valor da propriedade documentoBase64.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentoBase64(String value) {
        this.documentoBase64 = value;
    }

}
