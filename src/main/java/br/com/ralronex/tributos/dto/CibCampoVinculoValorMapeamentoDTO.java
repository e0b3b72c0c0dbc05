/*
 * Pairs a domain code with an alternative's id and description; the Lombok all-args constructor
 * takes them in declared field order.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CibCampoVinculoValorMapeamentoDTO {

    private Long codigoDominio;

    private Long idAlternativa;

    private String descricaoAlternativa;
}
