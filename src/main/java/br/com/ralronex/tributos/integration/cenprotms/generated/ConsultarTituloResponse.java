/*
 * Wraps the titulo list of the ConsultarTituloResponse XML type. JAXB fills the field directly,
 * and getTitulo replaces a null field with an empty list, so callers can loop over it without a
 * null check.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarTituloResponse", propOrder = {
    "titulo"
})
public class ConsultarTituloResponse {

    protected List<ConsultarTituloResponseData> titulo;

    public List<ConsultarTituloResponseData> getTitulo() {
        if (titulo == null) {
            titulo = new ArrayList<>();
        }
        return this.titulo;
    }

}
