/*
 * Groups a batch's bloquetos with the gerarCarne flag and its DebitoCarneDTO.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ContenciosoRecalculoGerarBoletoBatchDTO {

    private Boolean gerarCarne;

    private DebitoCarneDTO debitoCarneDTO;

    /**
     * Starts empty, so a new DTO's list is never null.
     */
    private List<Bloqueto> bloquetos = new ArrayList<>();

}
