package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A debt open for a carnê as the AISE web service sends and receives it: the generic debt fields plus its
 * installments.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DebitoCarneResponseDTO extends DebitoResponseGenericDTO {

    @JsonProperty("ClassName")
    private String className = "TDebitosEmAbertosCarneVO";

    @JsonProperty("Parcelas")
    private ParcelaTransportDTO parcelas = new ParcelaTransportDTO();

    /**
     * True when at least one installment came with the debt.
     */
    @JsonIgnore
    public boolean hasParcela() {
        return Objects.nonNull(parcelas) && Objects.nonNull(parcelas.getItems()) && !parcelas.getItems().isEmpty();
    }

}
