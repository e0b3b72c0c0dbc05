package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The type of an infraction notice (auto de infração) as a list row: id and description.
 */
@Data
@NoArgsConstructor
public class TipoAutoInfracaoRowDTO {

    private Long id;

    private String descricao;

    public static TipoAutoInfracaoRowDTO from(TipoAutoInfracao tipoAutoInfracao) {
        if (Objects.isNull(tipoAutoInfracao)) {
            return null;
        }
        TipoAutoInfracaoRowDTO dto = new TipoAutoInfracaoRowDTO();
        dto.setId(tipoAutoInfracao.getId());
        dto.setDescricao(tipoAutoInfracao.getDescricao());
        return dto;
    }

    /**
     * A reference to the stored type (id and description only).
     */
    public TipoAutoInfracao toEntity() {
        TipoAutoInfracao tipoAutoInfracao = new TipoAutoInfracao();
        tipoAutoInfracao.setId(id);
        tipoAutoInfracao.setDescricao(descricao);
        return tipoAutoInfracao;
    }

}
