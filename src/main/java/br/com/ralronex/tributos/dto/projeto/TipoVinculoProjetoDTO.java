/*
 * Carries a TipoVinculoProjeto as a value and a descricao, built with the Lombok builder by a
 * static factory.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoVinculoProjeto;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class TipoVinculoProjetoDTO {
    /**
     * Holds the code from getValue() under the name value rather than id, unlike the sibling DTOs.
     */
    private Long value;
    private String descricao;

    public static TipoVinculoProjetoDTO from(TipoVinculoProjeto tipoVinculo) {
        return TipoVinculoProjetoDTO.builder()
                .value(tipoVinculo.getValue())
                .descricao(tipoVinculo.getDescricao())
                .build();
    }
}
