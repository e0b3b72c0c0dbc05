package br.com.ralronex.tributos.ws.rest.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Envelope of carnê debts exchanged with the AISE web service.
 */
@Data
@NoArgsConstructor
public class DebitoCarneTransportDTO {

    private DebitoCarneTransportListDTO list;

}
