/*
 * Carries a notice record between the domain entity and callers; Lombok @Data generates the
 * accessors, equals, hashCode and toString, and from copies id, text, status and type out of an
 * AvisoCadastro.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.domain.AvisoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AvisoCadastroDTO {

	private Long id;

	private TipoCadastro tipoCadastro;

	private String aviso;

	private List<CalculoGeracaoLoteFiltroDTO> filtro = new ArrayList<>();

	private Boolean status;

	private LocalDate dataAlteracao;

	private String usuario;

	private LocalDate dataCriacao;

	private String usuarioCriacao;


	public static AvisoCadastroDTO from(AvisoCadastro avisoCadastro) {
		AvisoCadastroDTO dto = new AvisoCadastroDTO();
		dto.setId(avisoCadastro.getId());
		dto.setAviso(avisoCadastro.getAviso());
		// Filtro always starts as a new empty list here, and the dates and user fields stay null,
		// because the entity supplies none of them.
		dto.setFiltro(new ArrayList<>());
		dto.setStatus(avisoCadastro.getStatus());
		dto.setTipoCadastro(avisoCadastro.getTipoCadastro());
		return dto;
	}
}
