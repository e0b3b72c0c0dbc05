/*
 * Plain Lombok data holder pairing header fields for entity, year, generating user and dates with
 * a list of grouped rows.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ImplantacaoSaldoImpressaoDTO {
	private Long entidade;
	private Long exercicio;
	private String usuarioGeracao;
	/**
	 * Dates are kept as strings, so no format is enforced here.
	 */
	private String dataGeracao;
	private String dataReferencia;
	private List<ImplantacaoSaldoContabilidadeGroupedDTO> dados;
}
