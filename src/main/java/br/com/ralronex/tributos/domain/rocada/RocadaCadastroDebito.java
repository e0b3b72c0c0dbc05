/*
 * JPA entity for table tribrocadacadastrodebito whose only state is its embedded
 * RocadaCadastroDebitoId; equality and toString cover all fields, which means the id alone.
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

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "tribrocadacadastrodebito")
public class RocadaCadastroDebito implements EloEntity<RocadaCadastroDebitoId>, Serializable {

    @EmbeddedId
    private RocadaCadastroDebitoId id;

    @Override
    public RocadaCadastroDebitoId getId() {
        return id;
    }
}
