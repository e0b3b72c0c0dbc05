package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de instrumento-consultar complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="instrumento-consultar">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dataProtestado" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="chaveUnica" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="validador" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="arquivo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="mensagem" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instrumento-consultar", propOrder = {
    "dataProtestado",
    "chaveUnica",
    "validador",
    "arquivo",
    "mensagem"
})
public class InstrumentoConsultar {

    // All five elements are optional strings, so any getter may return null after unmarshalling.
    // dataProtestado is not parsed as a date.
    protected String dataProtestado;
    // chaveUnica and validador are kept exactly as received, with no format check.
    protected String chaveUnica;
    protected String validador;
    // arquivo is plain text here. Nothing decodes it or checks its size.
    protected String arquivo;
    protected String mensagem;

    /**
     * Obtém o valor da propriedade dataProtestado.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataProtestado() {
        return dataProtestado;
    }

    /**
     * Define o valor da propriedade dataProtestado.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataProtestado(String value) {
        this.dataProtestado = value;
    }

    /**
     * Obtém o valor da propriedade chaveUnica.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChaveUnica() {
        return chaveUnica;
    }

    /**
     * Define o valor da propriedade chaveUnica.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChaveUnica(String value) {
        this.chaveUnica = value;
    }

    /**
     * Obtém o valor da propriedade validador.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValidador() {
        return validador;
    }

    /**
     * Define o valor da propriedade validador.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValidador(String value) {
        this.validador = value;
    }

    /**
     * Obtém o valor da propriedade arquivo.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArquivo() {
        return arquivo;
    }

    /**
     * Define o valor da propriedade arquivo.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArquivo(String value) {
        this.arquivo = value;
    }

    /**
     * Obtém o valor da propriedade mensagem.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMensagem() {
        return mensagem;
    }

    /**
     * Define o valor da propriedade mensagem.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMensagem(String value) {
        this.mensagem = value;
    }

}
