/*
 * JPA entity for a tribevento row keyed by the evento column, holding an event type, description,
 * variable text and result size. Equality uses only id, so two unsaved instances with null id
 * compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribevento")
public class EventoSituacaoParcela implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "evento")
    @EloSequence
    private Long id;

    private TipoEventoSituacaoParcelaEnum tipoEventoSituacaoParcela;

    private String descricao;

    private String textoVariavel;

    private Long tamanhoResultado;

}
