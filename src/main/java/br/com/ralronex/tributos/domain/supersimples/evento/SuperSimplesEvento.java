package br.com.ralronex.tributos.domain.supersimples.evento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.supersimples.evento.TipoEventoSuperSimples;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Event of the Simples Nacional file (opção, exclusão...).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBSUPERSIMPLESEVENTO")
public class SuperSimplesEvento implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "evento")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Kind of event (inclusão, exclusão...), stored as its one-letter code by the auto-applied
     * TipoEventoSuperSimplesConverter.
     */
    private TipoEventoSuperSimples tipoEvento;
}
