package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de enviarTituloResponse complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="enviarTituloResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="devedor" type="{}devedor-enviar" minOccurs="0"/>
 *         &lt;element name="divida" type="{}divida-enviar" minOccurs="0"/>
 *         &lt;element name="resposta" type="{}statusResponse" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enviarTituloResponse", propOrder = {
    "devedor",
    "divida",
    "resposta"
})
public class EnviarTituloResponseData {

    // This class maps to enviarTituloResponse, which differs only in letter case from the
    // EnviarTituloResponse wrapper type, so the @XmlType name must be kept exactly. All three
    // elements are optional. devedor here is a single object even though the request carries a
    // list of them.
    protected DevedorEnviar devedor;
    protected DividaEnviar divida;
    // resposta may be null when the element is absent, so check it before reading the status.
    protected StatusResponse resposta;

    /**
     * Obtém o valor da propriedade devedor.
     * 
     * @return
     *     possible object is
     *     {@link DevedorEnviar }
     *     
     */
    public DevedorEnviar getDevedor() {
        return devedor;
    }

    /**
     * Define o valor da propriedade devedor.
     * 
     * @param value
     *     allowed object is
     *     {@link DevedorEnviar }
     *     
     */
    public void setDevedor(DevedorEnviar value) {
        this.devedor = value;
    }

    /**
     * Obtém o valor da propriedade divida.
     * 
     * @return
     *     possible object is
     *     {@link DividaEnviar }
     *     
     */
    public DividaEnviar getDivida() {
        return divida;
    }

    /**
     * Define o valor da propriedade divida.
     * 
     * @param value
     *     allowed object is
     *     {@link DividaEnviar }
     *     
     */
    public void setDivida(DividaEnviar value) {
        this.divida = value;
    }

    /**
     * Obtém o valor da propriedade resposta.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *     
     */
    public StatusResponse getResposta() {
        return resposta;
    }

    /**
     * Define o valor da propriedade resposta.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *     
     */
    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
