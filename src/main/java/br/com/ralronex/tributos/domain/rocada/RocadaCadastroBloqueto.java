/*
 * JPA entity for table tribrocadacadastrobloqueto whose whole state is its
 * RocadaCadastroBloquetoId, so each row only links a cadastro in a Rocada to a bloqueto.
 */
package br.com.ralronex.tributos.domain.rocada;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers all fields, which here is only the id.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "tribrocadacadastrobloqueto")
public class RocadaCadastroBloqueto implements EloEntity<RocadaCadastroBloquetoId>, Serializable {

    @EmbeddedId
    private RocadaCadastroBloquetoId id;

    @Override
    public RocadaCadastroBloquetoId getId() {
        return id;
    }

}
