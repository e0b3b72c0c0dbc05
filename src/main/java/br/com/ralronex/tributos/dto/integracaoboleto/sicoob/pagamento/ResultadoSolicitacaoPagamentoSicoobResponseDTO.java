/*
 * Carries the result block of a payment-request response. Jackson fills the fields through the
 * Lombok setters, and a static factory turns each returned file into a SolicitacaoPagamentoArquivo
 * entity tied to its request.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento;

import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamentoArquivo;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;

import lombok.Data;

@Data
public class ResultadoSolicitacaoPagamentoSicoobResponseDTO {
	private String mensagem;
	private Long codigoSolicitacao;
	private Integer quantidadeTotalRegistros;
	private Integer quantidadeArquivo;
	private List<Long> idArquivos;
	private String arquivo;
	private String nomeArquivo;
	private String diretorio;
	private String extensao;

	/**
	 * Takes the count as text: null or empty gives 0; otherwise dots are stripped before parsing,
	 * so "1.234" becomes 1234. Any other non-digit text makes parseInt throw.
	 */
	@JsonSetter("quantidadeTotalRegistros")
	public void setQuantidadeTotalRegistros(String valor) {
		if (valor == null || valor.isEmpty())
			quantidadeTotalRegistros = 0;
		else
			quantidadeTotalRegistros = Integer.parseInt(valor.replace(".", ""));

	}

	/**
	 * Links the new entity to the given request so that the file is stored under it.
	 */
	public static SolicitacaoPagamentoArquivo arquivoToEntity(SolicitacaoPagamento solicitacaoPagamento, Long codigoArquivo, String conteudoArquivo, String nomeArquivo) {
		var entity = new SolicitacaoPagamentoArquivo();
		entity.setCodigoArquivo(codigoArquivo);
		entity.setSolicitacaoPagamento(solicitacaoPagamento);
		entity.setConteudoArquivo(conteudoArquivo);
		entity.setNomeArquivo(nomeArquivo);
		return entity;
	}
}
