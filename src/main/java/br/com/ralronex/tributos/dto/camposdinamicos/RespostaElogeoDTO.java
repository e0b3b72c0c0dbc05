/*
 * A Serializable wrapper around one Resposta, used as the row type of RespostaElogeoDTORowMapper.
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
public class RespostaElogeoDTO implements Serializable {
    private Resposta resposta;

}
