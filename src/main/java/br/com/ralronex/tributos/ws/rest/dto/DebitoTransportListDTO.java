package br.com.ralronex.tributos.ws.rest.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The list of debts inside a DebitoTransportDTO.
 */
@Data
@NoArgsConstructor
public class DebitoTransportListDTO {

    private List<DebitoResponseDTO> items = new ArrayList<>();

}
