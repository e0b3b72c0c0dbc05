/*
 * Serializable holder of a number, its year and a summed value, with Lombok-generated accessors
 * and equality.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class NrDisponivel implements Serializable {

    private Long nr;
    private Long nrAno;
    private BigDecimal valorSoma;

    public NrDisponivel() {

    }

}
