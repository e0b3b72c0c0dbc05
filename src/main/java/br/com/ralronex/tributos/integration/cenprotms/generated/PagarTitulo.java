/*
 * Request wrapper for the PagarTitulo call in ProtestoInterface. JAX-WS copies the token argument
 * and the titulo list here and marshals them as token, then one titulo element per
 * PagarTituloRequestData.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PagarTitulo", propOrder = { "token", "titulo" })
public class PagarTitulo {

	@XmlElement(required = true)
	protected String token;
	@XmlElement(required = true)
	protected List<PagarTituloRequestData> titulo;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}

	// Returns the live list, created on first use so it is never null. Entries are added through
	// it since there is no setter, and an empty list writes no titulo element.
	public List<PagarTituloRequestData> getTitulo() {
		if (titulo == null) {
			titulo = new ArrayList<PagarTituloRequestData>();
		}
		return this.titulo;
	}

}
