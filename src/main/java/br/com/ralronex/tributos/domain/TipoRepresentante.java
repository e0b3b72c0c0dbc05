/*
 * Maps the tribtiporepresentante table of representative types and builds entities from the
 * matching DTO. Lombok's @Data supplies accessors and equality over all four fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.TipoRepresentanteDTO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "tribtiporepresentante")
@Data
public class TipoRepresentante implements EloEntity<Long> {

    @Id
    @Column(name = "tipoRepresentante")
    private Long id;

    /**
     * The length limits of 100 and 250 characters apply only when bean validation runs. The
     * columns themselves are not constrained here.
     */
    @Length(max = 100)
    private String descricao;

    @Length(max = 250)
    private String observacao;

    private Boolean administrador;

    /**
     * Creates a new entity and copies the id, description, observation and administrator flag
     * field by field from the DTO. The DTO must be non-null, or the first getter call fails.
     */
    public static TipoRepresentante from(TipoRepresentanteDTO tipoRepresentanteDTO) {
        TipoRepresentante tipoRepresentante = new TipoRepresentante();

        tipoRepresentante.setId(tipoRepresentanteDTO.getId());
        tipoRepresentante.setDescricao(tipoRepresentanteDTO.getDescricao());
        tipoRepresentante.setObservacao(tipoRepresentanteDTO.getObservacao());
        tipoRepresentante.setAdministrador(tipoRepresentanteDTO.getAdministrador());
        return tipoRepresentante;
    }
}
