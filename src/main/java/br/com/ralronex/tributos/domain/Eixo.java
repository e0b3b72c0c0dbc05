/*
 * Holds the code, description and short sigla of an eixo. Envers audits changes, and equality and
 * hashCode use only id.
 */
package br.com.ralronex.tributos.domain;

import org.hibernate.envers.Audited;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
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
 * Urban axis (eixo) used in property valuation.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBEIXO")
public class Eixo implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05IDEIXO")
    @Column(name = "ideixo")
    @Caption("Código")
    private Long id;

    /**
     * Both length limits are Bean Validation checks made before saving, not column definitions.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Limited to 10 characters, against 100 for descricao.
     */
    @Length(max = 10)
    @Caption("Sigla")
    private String sigla;
}
