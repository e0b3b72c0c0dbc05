/*
 * Builds the ConsultarTitulo XML type from a token, three String flags and a list of
 * ConsultarTituloRequestData, all written by field access in the propOrder sequence.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarTitulo", propOrder = {
    "token",
    "completa",
    "instrumento",
    "anuencia",
    "titulo"
})
public class ConsultarTitulo {

    @XmlElement(required = true)
    protected String token;
    // The default of S is schema metadata only. Nothing in this class fills it in, so the field
    // stays null until it is set, and a null value is left out of the output.
    @XmlElement(defaultValue = "S")
    protected String completa;
    // Works the same as completa, with a declared default of N; the flags are free Strings, so no
    // value is checked here.
    @XmlElement(defaultValue = "N")
    protected String instrumento;
    @XmlElement(defaultValue = "N")
    protected String anuencia;
    @XmlElement(required = true)
    protected List<ConsultarTituloRequestData> titulo;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getCompleta() {
        return completa;
    }

    public void setCompleta(String value) {
        this.completa = value;
    }

    public String getInstrumento() {
        return instrumento;
    }

    public void setInstrumento(String value) {
        this.instrumento = value;
    }

    public String getAnuencia() {
        return anuencia;
    }

    public void setAnuencia(String value) {
        this.anuencia = value;
    }

    // Lazily created and returned live; add the titulo entries to this list, since there is no
    // setter.
    public List<ConsultarTituloRequestData> getTitulo() {
        if (titulo == null) {
            titulo = new ArrayList<>();
        }
        return this.titulo;
    }

}
