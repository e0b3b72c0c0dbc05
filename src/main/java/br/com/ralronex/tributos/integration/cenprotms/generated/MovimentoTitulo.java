package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Each field is one child element, written in propOrder sequence. Changing propOrder changes the
 * element order on the wire, which a schema sequence on the receiving side can reject.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "movimentoTitulo", propOrder = {
    "devedor",
    "divida",
    "cartorio",
    "ocorrencia",
    "repasse"
})
public class MovimentoTitulo {

    // This class requires none of these fields. Any of the five is null when its element was
    // missing, so check each one before dereferencing it.
    protected DevedorMovimento devedor;
    protected DividaMovimento divida;
    protected CartorioMovimento cartorio;
    protected OcorrenciaMovimento ocorrencia;
    protected RepasseMovimento repasse;

    /**
     * Gets the value of the devedor property.
     * 
     * @return
     *     possible object is
     *     {@link DevedorMovimento }
     *     
     */
    public DevedorMovimento getDevedor() {
        return devedor;
    }

    /**
     * Sets the value of the devedor property.
     * 
     * @param value
     *     allowed object is
     *     {@link DevedorMovimento }
     *     
     */
    public void setDevedor(DevedorMovimento value) {
        // Stores the passed reference, not a copy, so later changes to that object show up here.
        // Setting null leaves the element out of the output.
        this.devedor = value;
    }

    /**
     * Gets the value of the divida property.
     * 
     * @return
     *     possible object is
     *     {@link DividaMovimento }
     *     
     */
    public DividaMovimento getDivida() {
        return divida;
    }

    /**
     * Sets the value of the divida property.
     * 
     * @param value
     *     allowed object is
     *     {@link DividaMovimento }
     *     
     */
    public void setDivida(DividaMovimento value) {
        this.divida = value;
    }

    /**
     * Gets the value of the cartorio property.
     * 
     * @return
     *     possible object is
     *     {@link CartorioMovimento }
     *     
     */
    public CartorioMovimento getCartorio() {
        return cartorio;
    }

    /**
     * Sets the value of the cartorio property.
     * 
     * @param value
     *     allowed object is
     *     {@link CartorioMovimento }
     *     
     */
    public void setCartorio(CartorioMovimento value) {
        this.cartorio = value;
    }

    /**
     * Gets the value of the ocorrencia property.
     * 
     * @return
     *     possible object is
     *     {@link OcorrenciaMovimento }
     *     
     */
    public OcorrenciaMovimento getOcorrencia() {
        return ocorrencia;
    }

    /**
     * Sets the value of the ocorrencia property.
     * 
     * @param value
     *     allowed object is
     *     {@link OcorrenciaMovimento }
     *     
     */
    public void setOcorrencia(OcorrenciaMovimento value) {
        this.ocorrencia = value;
    }

    /**
     * Gets the value of the repasse property.
     * 
     * @return
     *     possible object is
     *     {@link RepasseMovimento }
     *     
     */
    public RepasseMovimento getRepasse() {
        return repasse;
    }

    /**
     * Sets the value of the repasse property.
     * 
     * @param value
     *     allowed object is
     *     {@link RepasseMovimento }
     *     
     */
    public void setRepasse(RepasseMovimento value) {
        this.repasse = value;
    }

}
