/*
 * Holds the protocol data of a movement occurrence, as referenced by
 * OcorrenciaMovimento.protocolo. The element names and order are the same as in
 * ProtocoloConsultar, but the two types cannot be substituted for each other.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "protocolo-movimento", propOrder = { "dataProtocolo", "codigoCartorio", "protocoloCartorio" })
public class ProtocoloMovimento {

	// All three are optional strings stored unparsed, so any of them may be null or in whatever
	// format the reply used.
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
