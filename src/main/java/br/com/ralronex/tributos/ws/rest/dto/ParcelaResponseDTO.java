/*
 * Represents one installment number in the remote service's JSON under the key Parcela, together
 * with a fixed ClassName entry; build it with the no-arg constructor and setter or with the nested
 * Builder.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)

public class ParcelaResponseDTO {

    /**
     * Written as ClassName on every serialization; because it is read-only, a ClassName in
     * incoming JSON is not bound.
     */
    private static final String CLASS_NAME = "TDebitosEmAbertosCarneParcelasVO";

    @JsonProperty("Parcela")
    private Integer parcela;

    public Integer getParcela() {
        return parcela;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    /**
     * Copies only the builder's parcela, so a builder with no value set gives a null installment.
     */
    public ParcelaResponseDTO(Builder builder) {
        parcela = builder.parcela;
    }

    public static Builder builder() {
        return new Builder();
    }

    // read-only property required by the remote service's serialization
    @JsonProperty(access = JsonProperty.Access.READ_ONLY, value = "ClassName")
    public String getClassName() {
        return CLASS_NAME;
    }

    public static class Builder {
        private Integer parcela;

        public Builder parcela(Integer parcela) {
            this.parcela = parcela;
            return this;
        }

        public ParcelaResponseDTO build() {
            return new ParcelaResponseDTO(this);
        }
    }

}
