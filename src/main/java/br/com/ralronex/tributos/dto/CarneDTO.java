/*
 * Converts a Carne entity into a flat DTO holding its key parts and carne number, optionally with
 * its boletos, and turns those fields back into a CarneId. fromWithBoletos builds on from, so both
 * expect a non-null carne with a non-null id.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.CarneId;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class CarneDTO {

	private Long entidade;

	private Long exercicio;

	private Long numeroCarne;

	/**
	 * Left out of JSON output, so the boletos filled by fromWithBoletos are only available to Java
	 * code.
	 */
	@JsonIgnore
	private List<BloquetoDTO> boletos = new ArrayList<>();

	public static CarneDTO from(Carne carne) {
		CarneDTO dto = new CarneDTO();

		dto.setEntidade(carne.getId().getEntidade());
		dto.setExercicio(carne.getId().getExercicio());
		// Taken from getNumero on the entity rather than from its id.
		dto.setNumeroCarne(carne.getNumero());

		return dto;
	}

	public static CarneDTO fromWithBoletos(Carne carne) {
		CarneDTO dto = CarneDTO.from(carne);

		dto.setBoletos(
				carne.getBoletos().stream()
						.map(CarneBoleto::getBoleto)
						.map(Bloqueto::toBloquetoDTO)
						.collect(Collectors.toList())
		);

		return dto;
	}

	public CarneId toCarneId() {
		return new CarneId(
				this.entidade,
				this.exercicio,
				this.numeroCarne
		);
	}

}
