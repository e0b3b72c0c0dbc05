/*
 * Adds an installment list to the generic debit DTO, and equality and hashing also compare the
 * inherited fields.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.ParcelaDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DebitoCarneAiseDTO extends DebitoGenericDTO{

    /**
     * Starts as an empty list, so callers can add installments without a null check.
     */
    private List<ParcelaDTO> parcelas = new ArrayList<>();
    
}
