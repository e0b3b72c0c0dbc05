/*
 * Carries a tributo code, a parcela and a description as a mutable Lombok bean, with a builder and
 * a factory that fills it from a Tributo.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Tributo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TributoDTO {
    private String tributo;
    private String parcela;
    private String descricaoTributo;

    /**
     * Copies getTributo and getDescricao into a new instance through the builder, and throws
     * NullPointerException when the argument is null.
     */
    public static TributoDTO from(Tributo tributo) {
        return TributoDTO.builder()
            .tributo(tributo.getTributo())
            .descricaoTributo(tributo.getDescricao())
            .build();
    }
}
