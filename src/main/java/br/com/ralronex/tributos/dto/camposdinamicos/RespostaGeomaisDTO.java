/*
 * A serializable wrapper around a single Resposta, with Lombok accessors and both empty and
 * all-argument constructors; RespostaGeomaisDTORowMapper fills it from one query row.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RespostaGeomaisDTO implements Serializable {
	private Resposta resposta;
}
