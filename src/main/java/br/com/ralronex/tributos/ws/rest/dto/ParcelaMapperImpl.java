/*
 * Copies only the parcela value between ParcelaResponseDTO and ParcelaDTO in both directions, and
 * a null input gives a null output.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.ParcelaDTO;

import org.springframework.stereotype.Component;

@Component
public class ParcelaMapperImpl implements ParcelaMapper {

    @Override
    public ParcelaDTO toParcelaDTO(ParcelaResponseDTO parcelaResponseDTO) {
        if (parcelaResponseDTO == null) {
            return null;
        }

        // The result is a new object, so the mapper never changes its input, and any other fields
        // of the target stay at their defaults.
        ParcelaDTO parcelaDTO = new ParcelaDTO();

        parcelaDTO.setParcela(parcelaResponseDTO.getParcela());

        return parcelaDTO;
    }

    @Override
    public ParcelaResponseDTO toParcelaResponseDTO(ParcelaDTO parcelaDTO) {
        if (parcelaDTO == null) {
            return null;
        }

        ParcelaResponseDTO parcelaResponseDTO = new ParcelaResponseDTO();

        parcelaResponseDTO.setParcela(parcelaDTO.getParcela());

        return parcelaResponseDTO;
    }
}
