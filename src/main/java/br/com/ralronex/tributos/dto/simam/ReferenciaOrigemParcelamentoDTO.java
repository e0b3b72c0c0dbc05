/*
 * Holds three ids as a Lombok @Data bean with generated accessors and equality.
 */
package br.com.ralronex.tributos.dto.simam;

import lombok.Data;

@Data
public class ReferenciaOrigemParcelamentoDTO {

    private Long iddebitoparcelareceita;

    private Long idtcelanccredito;

    private Long idtceinsccreditoda;

}
