/*
 * Converts between the entity RocadaCadastroTipo and a flat DTO holding its six composite-key
 * parts and its quantity. from reads an entity into the DTO, and toEntity rebuilds an entity from
 * the DTO's fields; Lombok supplies the accessors, equality and constructors.
 */
package br.com.ralronex.tributos.dto.rocada;

import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipo;
import br.com.ralronex.tributos.domain.rocada.RocadaCadastroTipoId;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class RocadaCadastroTipoDTO {

    private Long rocada;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long idTipoRocada;
    private BigDecimal quantidade;

    public static RocadaCadastroTipoDTO from(RocadaCadastroTipo rocadaCadastroTipo) {
        RocadaCadastroTipoDTO dto = new RocadaCadastroTipoDTO();
        // A null id leaves all six key fields null on the DTO; the argument itself must not be
        // null, because getId is called on it.
        if (rocadaCadastroTipo.getId() != null) {
            Optional.ofNullable(rocadaCadastroTipo.getId().getRocada()).ifPresent(dto::setRocada);
            Optional.ofNullable(rocadaCadastroTipo.getId().getEntidade()).ifPresent(dto::setEntidade);
            Optional.ofNullable(rocadaCadastroTipo.getId().getExercicio()).ifPresent(dto::setExercicio);
            Optional.ofNullable(rocadaCadastroTipo.getId().getTipoCadastro()).ifPresent(dto::setTipoCadastro);
            Optional.ofNullable(rocadaCadastroTipo.getId().getCadastroGeral()).ifPresent(dto::setCadastroGeral);
            Optional.ofNullable(rocadaCadastroTipo.getId().getIdTipoRocada()).ifPresent(dto::setIdTipoRocada);
        }
        // The quantity is copied whether or not the id exists, so an entity with no id still
        // yields its quantity.
        dto.setQuantidade(rocadaCadastroTipo.getQuantidade());
        return dto;
    }

    /**
     * A key object is always created, even when every key field is null, so the returned entity
     * never has a null id.
     */
    public RocadaCadastroTipo toEntity() {
        RocadaCadastroTipoId rocadaCadastroTipoId = new RocadaCadastroTipoId();
        rocadaCadastroTipoId.setRocada(this.rocada);
        rocadaCadastroTipoId.setEntidade(this.entidade);
        rocadaCadastroTipoId.setExercicio(this.exercicio);
        rocadaCadastroTipoId.setTipoCadastro(this.tipoCadastro);
        rocadaCadastroTipoId.setCadastroGeral(this.cadastroGeral);
        rocadaCadastroTipoId.setIdTipoRocada(this.idTipoRocada);

        RocadaCadastroTipo entity = new RocadaCadastroTipo();
        entity.setId(rocadaCadastroTipoId);
        entity.setQuantidade(this.quantidade);
        return entity;
    }
}
