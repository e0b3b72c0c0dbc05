package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A special ISS taxation regime of the NFS-e layout (id, code, description).
 */
@Data
@NoArgsConstructor
public class IssRegimeEspecialTributacaoXsdDTO {

    private Long id;

    private Long codigo;

    private String descricao;

    /**
     * Null when there is no regime.
     */
    public static IssRegimeEspecialTributacaoXsdDTO of(IssRegimeEspecialTributacaoXsd entity) {
        if (Objects.isNull(entity)) {
            return null;
        }
        IssRegimeEspecialTributacaoXsdDTO dto = new IssRegimeEspecialTributacaoXsdDTO();
        dto.setId(entity.getId());
        dto.setCodigo(entity.getCodigo());
        dto.setDescricao(entity.getDescricao());
        return dto;
    }

}
