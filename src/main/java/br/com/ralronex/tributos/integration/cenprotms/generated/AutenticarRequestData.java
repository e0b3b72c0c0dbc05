/*
 * A JAXB-bound bean holding the three login values, marshalled as the autenticar-request XML type.
 * Field access means JAXB reads and writes the fields directly, in the propOrder sequence usuario,
 * senha, apresentante, so the getters and setters only serve Java callers.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Credentials of the CENPROT-MS login: user, password and the presenter (apresentante) code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autenticar-request", propOrder = {"usuario", "senha", "apresentante"})
public class AutenticarRequestData {

    // All three elements are marked required in the mapping. The setters accept null without
    // checking, so the caller must fill each one before sending.
    @XmlElement(required = true)
    protected String usuario;
    @XmlElement(required = true)
    protected String senha;
    @XmlElement(required = true)
    protected String apresentante;

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String value) {
        this.usuario = value;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String value) {
        this.senha = value;
    }

    public String getApresentante() {
        return apresentante;
    }

    public void setApresentante(String value) {
        this.apresentante = value;
    }
}
