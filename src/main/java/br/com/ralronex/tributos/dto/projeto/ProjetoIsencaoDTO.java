/*
 * Copies an Isencao entity's id and description into a Lombok data object. Because the all-args
 * constructor is package-private, code outside this package creates instances through builder() or
 * from.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.Isencao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import static lombok.AccessLevel.PACKAGE;

@Builder
@AllArgsConstructor(access = PACKAGE)
@Data
public class ProjetoIsencaoDTO {

    private Long id;
    private String descricao;

    public static ProjetoIsencaoDTO from(Isencao isencao) {
        return ProjetoIsencaoDTO.builder()
                .id(isencao.getId())
                .descricao(isencao.getDescricao())
                .build();
    }
}
