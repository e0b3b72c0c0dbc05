/*
 * Converts installment lists between the response form, whose items sit inside a transport
 * wrapper, and the internal DTO's plain list. Each item passes through one of the two abstract
 * single-item conversions.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.ParcelaDTO;

import java.util.List;
import java.util.stream.Collectors;


// Implemented by the ...Impl class beside it (a @Component); not run through MapStruct, whose
// generated implementation of the same name would clash with it.
public interface ParcelaMapper {

    ParcelaDTO toParcelaDTO(ParcelaResponseDTO parcelasResponse);

    ParcelaResponseDTO toParcelaResponseDTO(ParcelaDTO dto);


    /**
     * Replaces the target's list with a new one in the same item order; the response's parcelas
     * wrapper and its items must be non-null.
     */
    default void mapperParcelas(DebitoCarneResponseDTO debitoResponseDTO, DebitoCarneAiseDTO debitoCarneDTO) {
        final List<ParcelaDTO> parcelas = debitoResponseDTO.getParcelas().getItems()
                .stream().map(this::toParcelaDTO)
                .collect(Collectors.toList());

        debitoCarneDTO.setParcelas(parcelas);
    }

    /**
     * Wraps the converted list in a new transport object, which replaces any wrapper the response
     * already held.
     */
    default void mapperDtoParcelas(DebitoCarneAiseDTO debitoCarneDTO, DebitoCarneResponseDTO debitoResponseDTO) {

        ParcelaTransportDTO parcelas = new ParcelaTransportDTO();

        final List<ParcelaResponseDTO> parcelasResponseDTO =
                debitoCarneDTO.getParcelas().stream()
                        .map(this::toParcelaResponseDTO)
                        .collect(Collectors.toList());

        parcelas.setItems(parcelasResponseDTO);
        debitoResponseDTO.setParcelas(parcelas);
        
    }

}
