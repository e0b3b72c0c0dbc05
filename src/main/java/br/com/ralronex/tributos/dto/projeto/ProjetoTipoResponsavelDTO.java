/*
 * Copies the id and descricao of a TipoResponsavel into a Lombok data object, built through the
 * generated builder.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoResponsavel;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ProjetoTipoResponsavelDTO {
    private Long id;
    private String descricao;

    /**
     * Copies both values as they stand, nulls included; a null argument throws
     * NullPointerException at the first getter.
     */
    public static ProjetoTipoResponsavelDTO from(TipoResponsavel tipoResponsavel) {
        return ProjetoTipoResponsavelDTO.builder()
                .id(tipoResponsavel.getId())
                .descricao(tipoResponsavel.getDescricao())
                .build();
    }
}
