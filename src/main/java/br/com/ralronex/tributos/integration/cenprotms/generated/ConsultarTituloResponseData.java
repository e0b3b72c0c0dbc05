/*
 * Carries one consultarTituloResponse item, bound by field in the order sacador, devedor, divida,
 * cartorio, ocorrencia, custas, repasse, instrumento, anuencia and resposta. Single-valued parts
 * are plain fields that stay null when their element is absent. The two lists have no setters and
 * are created on demand by their getters.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultarTituloResponse", propOrder = {
    "sacador",
    "devedor",
    "divida",
    "cartorio",
    "ocorrencia",
    "custas",
    "repasse",
    "instrumento",
    "anuencia",
    "resposta"
})
public class ConsultarTituloResponseData {

    protected SacadorConsultar sacador;
    protected DevedorConsultar devedor;
    protected DividaConsultar divida;
    protected CartorioConsultar cartorio;
    // nillable lets a null list entry be written and read as an ocorrencia element carrying
    // xsi:nil, so entries of this list may themselves be null.
    @XmlElement(nillable = true)
    protected List<OcorrenciaConsultar> ocorrencia;
    protected CustasConsultar custas;
    protected RepasseConsultar repasse;
    // Here instrumento holds an InstrumentoConsultar object, while the instrumento of the
    // ConsultarTitulo request is a String flag.
    protected InstrumentoConsultar instrumento;
    // Follows the same rule as ocorrencia: entries may be null and appear as nil anuencia
    // elements.
    @XmlElement(nillable = true)
    protected List<AnuenciaConsultar> anuencia;
    protected StatusResponse resposta;

    public SacadorConsultar getSacador() {
        return sacador;
    }

    public void setSacador(SacadorConsultar value) {
        this.sacador = value;
    }

    public DevedorConsultar getDevedor() {
        return devedor;
    }

    public void setDevedor(DevedorConsultar value) {
        this.devedor = value;
    }

    public DividaConsultar getDivida() {
        return divida;
    }

    public void setDivida(DividaConsultar value) {
        this.divida = value;
    }

    public CartorioConsultar getCartorio() {
        return cartorio;
    }

    public void setCartorio(CartorioConsultar value) {
        this.cartorio = value;
    }

    // Returns the live list, created empty on the first call; JAXB does not go through this
    // getter, since it binds the field.
    public List<OcorrenciaConsultar> getOcorrencia() {
        if (ocorrencia == null) {
            ocorrencia = new ArrayList<>();
        }
        return this.ocorrencia;
    }

    public CustasConsultar getCustas() {
        return custas;
    }

    public void setCustas(CustasConsultar value) {
        this.custas = value;
    }

    public RepasseConsultar getRepasse() {
        return repasse;
    }

    public void setRepasse(RepasseConsultar value) {
        this.repasse = value;
    }

    public InstrumentoConsultar getInstrumento() {
        return instrumento;
    }

    public void setInstrumento(InstrumentoConsultar value) {
        this.instrumento = value;
    }

    public List<AnuenciaConsultar> getAnuencia() {
        if (anuencia == null) {
            anuencia = new ArrayList<>();
        }
        return this.anuencia;
    }

    public StatusResponse getResposta() {
        return resposta;
    }

    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
