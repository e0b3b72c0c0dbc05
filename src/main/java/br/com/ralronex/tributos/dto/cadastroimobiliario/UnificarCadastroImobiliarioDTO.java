/*
 * Carries the input for unifying property records: origin id, exemption id and selected records,
 * which default to an empty list.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UnificarCadastroImobiliarioDTO {

	private Long idCadastroOrigem;
	/**
	 * A null value fails only when the object is validated.
	 */
	@NotNull(message = "Exclusão lógica é obrigatória")
	private Boolean exclusaoLogica;
	private Long isencaoId;
	private List<CadastroImobiliarioUnificacaoDTO> cadastrosSelecionados = new ArrayList<>();

}
