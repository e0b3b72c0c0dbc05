package br.com.ralronex.tributos.ws.rest.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The list of carnê debts inside a DebitoCarneTransportDTO.
 */
@Data
@NoArgsConstructor
public class DebitoCarneTransportListDTO {

    private List<DebitoCarneResponseDTO> items = new ArrayList<>();

}
