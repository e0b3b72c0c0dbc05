/*
 * Request wrapper for the OperacaoTitulo call in ProtestoInterface. JAX-WS copies the token
 * argument and the titulo list into these fields and marshals them as a token element followed by
 * one titulo element per list entry.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperacaoTitulo", propOrder = { "token", "titulo" })
public class OperacaoTitulo {

	@XmlElement(required = true)
	protected String token;
	@XmlElement(required = true)
	protected List<OperacaoTituloRequestData> titulo;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}

	// Creates the list on first access, so it is never null, and returns the live list itself.
	// With no setter, entries are added through this list, and an empty list writes no titulo
	// element at all.
	public List<OperacaoTituloRequestData> getTitulo() {
		if (titulo == null) {
			titulo = new ArrayList<OperacaoTituloRequestData>();
		}
		return this.titulo;
	}

}
