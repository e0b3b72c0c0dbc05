/*
 * Moves an inspector between the Fiscal entity and a flat DTO. from copies the six stored fields.
 * toEntity builds a new Fiscal from them and attaches the TipoFiscal the caller passes, since the
 * DTO carries no type of its own.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.Fiscal;
import br.com.ralronex.tributos.domain.autoinfracao.TipoFiscal;

import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The inspector (fiscal) of an infraction notice: id, code, name, registration and department.
 */
@Data
@NoArgsConstructor
public class FiscalDTO {

    private Long id;

    private Long fiscal;

    private String nome;

    private Long matricula;

    private String lotacao;

    private Boolean inativo;

    public static FiscalDTO from(Fiscal entity) {
        FiscalDTO dto = new FiscalDTO();
        dto.setId(entity.getId());
        dto.setFiscal(entity.getFiscal());
        dto.setNome(entity.getNome());
        dto.setMatricula(entity.getMatricula());
        dto.setLotacao(entity.getLotacao());
        dto.setInativo(entity.getInativo());
        return dto;
    }

    /**
     * A reference to the stored inspector of the given type.
     */
    public Fiscal toEntity(TipoFiscal tipoFiscal) {
        Fiscal entity = new Fiscal();
        entity.setId(id);
        entity.setFiscal(fiscal);
        entity.setTipo(tipoFiscal);
        // Sets both the type object and its id. A null tipoFiscal leaves both null.
        entity.setTipoFiscal(Optional.ofNullable(tipoFiscal).map(TipoFiscal::getId).orElse(null));
        entity.setNome(nome);
        entity.setMatricula(matricula);
        entity.setLotacao(lotacao);
        // A null inativo is skipped, so the new Fiscal keeps its own value instead of being set to
        // null.
        Optional.ofNullable(inativo).ifPresent(entity::setInativo);
        return entity;
    }

}
