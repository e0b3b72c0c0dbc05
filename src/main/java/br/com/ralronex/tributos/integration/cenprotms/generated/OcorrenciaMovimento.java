/*
 * Movement-side counterpart of OcorrenciaConsultar, with the same element names and order. It
 * differs only in using CustaMovimento, ProtocoloMovimento and RepasseMovimento for custas,
 * protocolo and repasse, so the two classes cannot be assigned to each other.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ocorrencia-movimento", propOrder = { "dataHora", "status", "irregularidade", "mensagem", "custas",
		"protocolo", "repasse" })
public class OcorrenciaMovimento {

	// dataHora and status are marked required, but JAXB does not enforce this on unmarshalling, so
	// both may still be null.
	@XmlElement(required = true)
	protected String dataHora;
	@XmlElement(required = true)
	protected String status;
	// These four fields are optional and remain null when the reply omits them.
	protected String irregularidade;
	protected String mensagem;
	protected CustaMovimento custas;
	protected ProtocoloMovimento protocolo;
	protected RepasseMovimento repasse;

	public String getDataHora() {
		return dataHora;
	}

	public void setDataHora(String value) {
		this.dataHora = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public String getIrregularidade() {
		return irregularidade;
	}

	public void setIrregularidade(String value) {
		this.irregularidade = value;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String value) {
		this.mensagem = value;
	}

	public CustaMovimento getCustas() {
		return custas;
	}

	public void setCustas(CustaMovimento value) {
		this.custas = value;
	}

	public ProtocoloMovimento getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(ProtocoloMovimento value) {
		this.protocolo = value;
	}

	public RepasseMovimento getRepasse() {
		return repasse;
	}

	public void setRepasse(RepasseMovimento value) {
		this.repasse = value;
	}

}
