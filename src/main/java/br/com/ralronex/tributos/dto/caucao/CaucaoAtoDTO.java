/*
 * Carries an Ato's id, number, year and description as a flat object, filled through the static
 * factory and the Lombok builder.
 */
package br.com.ralronex.tributos.dto.caucao;

import br.com.ralronex.tributos.domain.Ato;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CaucaoAtoDTO {

    private Long id;
    private Long numeroAto;
    private Long anoAto;
    private String descricao;
    
    /**
     * Assumes a non-null ato; each getter value is passed through unchanged.
     */
    public static CaucaoAtoDTO from(Ato ato) {
        return CaucaoAtoDTO.builder()
                .id(ato.getId())
                .numeroAto(ato.getNumeroAto())
                .anoAto(ato.getAnoAto())
                .descricao(ato.getDescricao())
                .build();
    }
}
