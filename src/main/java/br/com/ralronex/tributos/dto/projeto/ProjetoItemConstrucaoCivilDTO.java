/*
 * Copies an ItemConstrucaoCivil entity's id and description into a Lombok data object through its
 * builder, keeping only the two fields needed to identify and label the item.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import static lombok.AccessLevel.PACKAGE;

@Builder
@AllArgsConstructor(access = PACKAGE)
@Data
public class ProjetoItemConstrucaoCivilDTO {

    private Long id;
    private String descricao;

    /**
     * A null itemConstrucaoCivil throws NullPointerException, while a null id or description is
     * simply carried over as null.
     */
    public static ProjetoItemConstrucaoCivilDTO from(ItemConstrucaoCivil itemConstrucaoCivil) {
        return ProjetoItemConstrucaoCivilDTO.builder()
                .id(itemConstrucaoCivil.getId())
                .descricao(itemConstrucaoCivil.getDescricao())
                .build();
    }
}
