package br.com.ralronex.tributos.ws.rest.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The installments of a carnê debt as the AISE web service carries them (an items list).
 */
@Data
@NoArgsConstructor
public class ParcelaTransportDTO {

    private List<ParcelaResponseDTO> items = new ArrayList<>();

}
