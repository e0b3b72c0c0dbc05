/*
 * Carries a Quadricula, a SetorQuadra and an identifier string; the all-args constructor takes
 * them in that declared order.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.SetorQuadra;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QuadraLogradDistinctDTO {

    private Quadricula quadricula;
    private SetorQuadra setorQuadra;
    private String identificador;

}
