/*
 * JPA entity for table tribclassificacaoreceitatipo, keyed by a Long id stored in column
 * classificacaoreceitatipo. Lombok @Data generates getters, setters, equals, hashCode and toString
 * over all five fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.Setter;

@Data
@Entity
@Table(name = "tribclassificacaoreceitatipo")
public class ClassificacaoReceita implements EloEntity<Long>, Serializable {

    @Id
    @Setter
    @Column(name = "classificacaoreceitatipo")
    private Long id;
    private String descricao;
    private String tributavel;
    private Long debitosAnteriorExercicio;
    private Long debitosAnteriorDividaAtiva;
}
