/*
 * Enumerates the kinds of attached document, each with a fixed Portuguese display label returned
 * by getDescricao.
 */
package br.com.ralronex.procuradoria.dto;

public enum TipoDocumentoAnexo {

	COMPROVANTE_PROTESTO("Comprovante de Protesto"),
	NOTIFICACAO_COBRANCA("Notificação de Cobrança"),
	MATRICULA_IMOVEL("Matrícula do Imóvel"),
	PROCURACAO("Procuração"),
	DESPACHO("Despacho"),
	NEGATIVACAO("Negativação"),
	CDA("Certidão de Dívida Ativa"),
	OUTRO("Outro");

	/**
	 * Set once in the constructor; name() gives the constant's identifier, while this gives the
	 * readable label.
	 */
	private final String descricao;

	TipoDocumentoAnexo(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
