/*
 * Holds the protocol data of a query occurrence, as referenced by OcorrenciaConsultar.protocolo.
 * JAXB binds dataProtocolo, codigoCartorio and protocoloCartorio directly to fields and writes
 * them in that order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "protocolo-consultar", propOrder = { "dataProtocolo", "codigoCartorio", "protocoloCartorio" })
public class ProtocoloConsultar {

	// All three are optional strings kept exactly as received. Dates and codes are not parsed or
	// validated here and may be null.
	protected String dataProtocolo;
	protected String codigoCartorio;
	protected String protocoloCartorio;

	public String getDataProtocolo() {
		return dataProtocolo;
	}

	public void setDataProtocolo(String value) {
		this.dataProtocolo = value;
	}

	public String getCodigoCartorio() {
		return codigoCartorio;
	}

	public void setCodigoCartorio(String value) {
		this.codigoCartorio = value;
	}

	public String getProtocoloCartorio() {
		return protocoloCartorio;
	}

	public void setProtocoloCartorio(String value) {
		this.protocoloCartorio = value;
	}

}
