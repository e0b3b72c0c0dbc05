/*
 * Holds one occurrence entry from a title query reply. JAXB fills the fields directly from child
 * elements named after each field, in the order dataHora, status, irregularidade, mensagem,
 * custas, protocolo, repasse, and callers read them through the getters.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ocorrencia-consultar", propOrder = { "dataHora", "status", "irregularidade", "mensagem", "custas",
		"protocolo", "repasse" })
public class OcorrenciaConsultar {

	// dataHora and status are marked required, which only sets minOccurs in a derived schema. JAXB
	// does not reject a missing element, so either can still be null after unmarshalling.
	@XmlElement(required = true)
	protected String dataHora;
	@XmlElement(required = true)
	protected String status;
	// The remaining four fields are optional and stay null when their element is absent.
	protected String irregularidade;
	protected String mensagem;
	protected CustaConsultar custas;
	protected ProtocoloConsultar protocolo;
	protected RepasseConsultar repasse;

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

	public CustaConsultar getCustas() {
		return custas;
	}

	public void setCustas(CustaConsultar value) {
		this.custas = value;
	}

	public ProtocoloConsultar getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(ProtocoloConsultar value) {
		this.protocolo = value;
	}

	public RepasseConsultar getRepasse() {
		return repasse;
	}

	public void setRepasse(RepasseConsultar value) {
		this.repasse = value;
	}

}
