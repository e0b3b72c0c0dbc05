/*
 * Pairs an entity id with a movement date; Lombok's equals and hashCode use both fields, so two
 * instances holding the same pair are equal.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
@NoArgsConstructor
public class ItemIntegracaoPatrimonialAgrupadorDTO {
    
    private Long entidade;
    private LocalDate dataMovimentacao;
    
    /**
     * Builds an instance through the setters; null for either argument is stored as given.
     */
    public static ItemIntegracaoPatrimonialAgrupadorDTO from(final Long entidade, final LocalDate dataMovimentacao) {
        final var itemIntegracaoPatrimonialAgrupadorDTO = new ItemIntegracaoPatrimonialAgrupadorDTO();
        itemIntegracaoPatrimonialAgrupadorDTO.setEntidade(entidade);
        itemIntegracaoPatrimonialAgrupadorDTO.setDataMovimentacao(dataMovimentacao);
        return itemIntegracaoPatrimonialAgrupadorDTO;
    }
}
