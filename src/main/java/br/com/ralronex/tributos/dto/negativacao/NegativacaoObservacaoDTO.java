package br.com.ralronex.tributos.dto.negativacao;

import br.com.ralronex.tributos.dto.DebitoIdDTO;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * DTO utilizado para representar uma observação ligada a uma Negativação.
 * Este DTO carrega as informações necessárias para compor o identificador
 * de um débito (entidade, exercício, dados cadastrais, dívida e sub-dívida).
 */
@Data
@AllArgsConstructor
public class NegativacaoObservacaoDTO {
	/**
	 * idLote and sequencia are not part of the debt key and are dropped by toDebitoIdDTO.
	 */
	private Long idLote;
	private Long sequencia;
	private Long entidade;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long divida;
	private Long subDivida;

	/**
	 * Converte este DTO para um {@link DebitoIdDTO}.
	 *
	 * @return objeto DebitoIdDTO com os mesmos valores de chave
	 */
	public DebitoIdDTO toDebitoIdDTO() {
		// The first argument is always null; the other six values are passed in this order.
		return DebitoIdDTO.of(null, this.entidade, this.exercicio, this.tipoCadastro, this.cadastroGeral, this.divida,
				this.subDivida);
	}
}
