/*
 * Converts a legal representative between entity and API form. Validation annotations with
 * Portuguese messages guard the required fields, and @Caption supplies their display labels. The
 * from factory builds the DTO by passing each related entity to that entity's own DTO factory.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.RepresentanteLegal;
import br.com.ralronex.tributos.dto.cadastroimobiliario.PessoaDTO;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class RepresentanteLegalDTO {

	/**
	 * Carries no constraint, unlike every other field in this class.
	 */
	private Long id;

	@Caption("Data")
	@NotNull(message = "Data é obrigatória")
	private LocalDate data;

	@Caption("Cadastro Mobiliário")
	@NotNull(message = "Cadastro mobiliário é obrigatório")
	private CadastroMobiliarioDTO cadastroMobiliario;

	@Caption("Pessoa")
	@NotNull(message = "Pessoa é obrigatória")
	private PessoaDTO pessoa;

	@Caption("Tipo de representante")
	@NotNull(message = "Tipo de representante é obrigatório")
	private TipoRepresentanteDTO tipoRepresentante;

	/**
	 * Copies the id and date directly and converts the registration, person and representative
	 * type through their DTOs' from methods. There are no null guards here, so how a null related
	 * entity is handled depends on those factories.
	 */
	public static RepresentanteLegalDTO from(RepresentanteLegal representanteLegal) {
		RepresentanteLegalDTO dto = new RepresentanteLegalDTO();
		dto.setId(representanteLegal.getId());
		dto.setData(representanteLegal.getData());
		dto.setCadastroMobiliario(CadastroMobiliarioDTO.from(representanteLegal.getCadastroMobiliario()));
		dto.setPessoa(PessoaDTO.from(representanteLegal.getPessoa()));
		dto.setTipoRepresentante(TipoRepresentanteDTO.from(representanteLegal.getTipoRepresentante()));
		return dto;
	}
}
