/*
 * Binds the GeraCertidaoQuitacaoITBI root element. Nine private fields map through FIELD access to
 * A-prefixed child elements. GeraCertidaoQuitacaoITBIEnvioMapperImpl fills eight of them from
 * CertidaoQuitacaoITBIParams, and the caller must set userKey separately before sending. There is
 * no explicit constructor, so the implicit no-argument one serves JAXB.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraCertidaoQuitacaoITBI", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraCertidaoQuitacaoITBIEnvio {

    /**
     * The mapper never sets this field, so an instance built by the mapper carries a null userKey
     * until setUserKey is called.
     */
    @XmlElement(name = "AUserKey", required = false)
    private String userKey;

    @XmlElement(name = "AExercicioITBI", required = false)
    private Integer exercicioITBI;

    @XmlElement(name = "ACodigoITBI", required = false)
    private Integer codigoITBI;

    @XmlElement(name = "ATipoCadastro", required = false)
    private Integer tipoCadastro;

    /**
     * A Long here, while the GetAutenticidade and AvaliacaoImobiliario beans hold a field of the
     * same name as an Integer.
     */
    @XmlElement(name = "ACadastroGeral", required = false)
    private Long cadastroGeral;

    /**
     * Stored as a String with no format check, so the value is sent exactly as supplied.
     */
    @XmlElement(name = "ACPFRequerente", required = false)
    private String cpfRequerente;

    /**
     * A String, while the related tipoCadastro is an Integer. The two cannot be copied between
     * each other without conversion.
     */
    @XmlElement(name = "ATipoRequerente", required = false)
    private String tipoRequerente;

    @XmlElement(name = "ARequerente", required = false)
    private String requerente;

    /**
     * An Integer here, while GetAutenticidadeEnvio and GetAutenticidadeResposta keep finalidade as
     * a String.
     */
    @XmlElement(name = "AFinalidade", required = false)
    private Integer finalidade;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Integer getExercicioITBI() {
        return exercicioITBI;
    }

    public void setExercicioITBI(Integer exercicioITBI) {
        this.exercicioITBI = exercicioITBI;
    }

    public Integer getCodigoITBI() {
        return codigoITBI;
    }

    public void setCodigoITBI(Integer codigoITBI) {
        this.codigoITBI = codigoITBI;
    }

    public Integer getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Integer tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    public String getCpfRequerente() {
        return cpfRequerente;
    }

    public void setCpfRequerente(String cpfRequerente) {
        this.cpfRequerente = cpfRequerente;
    }

    public String getTipoRequerente() {
        return tipoRequerente;
    }

    public void setTipoRequerente(String tipoRequerente) {
        this.tipoRequerente = tipoRequerente;
    }

    public String getRequerente() {
        return requerente;
    }

    public void setRequerente(String requerente) {
        this.requerente = requerente;
    }

    public Integer getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(Integer finalidade) {
        this.finalidade = finalidade;
    }
}
