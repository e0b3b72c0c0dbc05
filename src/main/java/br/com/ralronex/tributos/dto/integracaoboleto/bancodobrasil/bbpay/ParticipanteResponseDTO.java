/*
 * Holds one numeroParticipante value; Lombok supplies accessors plus empty and all-argument
 * constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParticipanteResponseDTO {

    private Long numeroParticipante;
}
