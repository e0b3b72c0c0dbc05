package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.io.Serializable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import lombok.ToString;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

/**
 * Possible answer of a question (campo) of a bulletin model.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBMODELORESPOSTA")
public class ModeloResposta implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBMODELORESPOSTA_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    @Caption("Código")
    private Long modeloResposta;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * The field this answer belongs to; left out of JSON and toString, as the field lists its
     * answers back.
     */
    @ManyToOne
    @JoinColumn(name = "TRIBMODELOCAMPO_IDKEY")
    @JsonIgnore
    @ToString.Exclude
    private ModeloCampo modeloCampo;
}
