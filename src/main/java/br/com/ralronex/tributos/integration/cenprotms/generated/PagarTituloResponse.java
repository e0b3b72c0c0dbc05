/*
 * Response wrapper from which JAX-WS takes the list returned by ProtestoInterface.pagarTitulo,
 * with one PagarTituloResponseData per titulo element.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PagarTituloResponse", propOrder = { "titulo" })
public class PagarTituloResponse {

	protected List<PagarTituloResponseData> titulo;

	// Lazily creates the list, so a reply with no titles yields an empty list rather than null.
	public List<PagarTituloResponseData> getTitulo() {
		if (titulo == null) {
			titulo = new ArrayList<PagarTituloResponseData>();
		}
		return this.titulo;
	}

}
