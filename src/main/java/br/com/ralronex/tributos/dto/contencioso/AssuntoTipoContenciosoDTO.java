package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.protocolo.Assunto;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The protocol subject (assunto) linked to a contencioso type: id and description.
 */
@Data
@NoArgsConstructor
public class AssuntoTipoContenciosoDTO {

    private Long id;

    private String descricao;

    /**
     * An empty DTO when there is no subject.
     */
    public static AssuntoTipoContenciosoDTO of(Assunto assunto) {
        AssuntoTipoContenciosoDTO dto = new AssuntoTipoContenciosoDTO();
        if (Objects.nonNull(assunto)) {
            dto.setId(assunto.getId());
            dto.setDescricao(assunto.getDescricao());
        }
        return dto;
    }

}
