/*
 * Lombok-generated data holder for a motive id and an observation text, both null until set.
 */
package br.com.ralronex.tributos.dto.negociacaodebito;

import lombok.Data;

@Data
public class EstornoNegociacaoDebitoParamsDTO {

    private Long idMotivo;
    private String observacao;

}
