/*
 * List-based counterpart of the map-holding parameters DTO, with accessors from Lombok @Data. Each
 * list starts empty, so callers can add elements right away.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ParametroConsultaAdn;
import br.com.ralronex.tributos.domain.ParametroEntidade;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroGeral;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ParametrosTributosListDTO {

	List<ParametroGeral> parametrosGerais = new ArrayList<>();

	List<ParametroEntidadeExercicio> parametrosEntidadeExercicios = new ArrayList<>();

	List<ParametroEntidade> parametroEntidades = new ArrayList<>();

	/**
	 * Starts null, unlike the lists, until it is explicitly set.
	 */
	ParametroConsultaAdn parametroConsultaAdn;

}
