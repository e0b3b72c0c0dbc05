/*
 * Debt request body holding two numbers, written as Numero and IdParceiro; unknown keys are
 * skipped when read back.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebitoRequestWebIssDTO {

    @JsonProperty("Numero")
    private Long numero;

    @JsonProperty("IdParceiro")
    private Long idParceiro;
}
