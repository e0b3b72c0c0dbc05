/*
 * Builds the DTO for a civil construction item together with its calculation formulas, converting
 * each entity formula through CalculoProjetoDTO.from.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ItemConstrucaoCivilDTO {

    private Long id;
    private String descricao;
    private List<CalculoProjetoDTO> formulas;

    /**
     * `getFormulas()` must be non-null, and an empty list yields empty formulas. The resulting
     * formula DTOs lack `projetoItem`, so callers must set it before buildKeyItem.
     */
    public static ItemConstrucaoCivilDTO from(ItemConstrucaoCivil itemConstrucaoCivil) {
        return ItemConstrucaoCivilDTO.builder()
                .id(itemConstrucaoCivil.getId())
                .descricao(itemConstrucaoCivil.getDescricao())
                .formulas(itemConstrucaoCivil.getFormulas().stream()
                        .map(CalculoProjetoDTO::from)
                        .collect(Collectors.toList()))
                .build();
    }

}
