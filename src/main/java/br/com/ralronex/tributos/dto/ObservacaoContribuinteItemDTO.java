/*
 * One observation entry, with its text, date, user, a process reference split into year, type and
 * number, and the cadastro it belongs to.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObservacaoContribuinteItemDTO {
	private Long sequencia;
	private String descricao;
	private LocalDate data;
	private String usuario;
	private Long exercicioProcesso;
	private Long tipoProcesso;
	private Long numeroProcesso;
	private Long cadastroGeralIdKey;
	private Long cadastroGeralNumero;
	private TipoCadastro tipoCadastro;

}
