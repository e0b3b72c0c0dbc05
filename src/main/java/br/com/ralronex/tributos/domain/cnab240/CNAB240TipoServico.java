/*
 * Persists one row of TRIBCNAB240TIPOSERVICO with a description, a numeric code and the
 * TipoConvenio it belongs to. Its id lives in the tiposervico column, the same name
 * ParametroCNAB240 uses as its join column when it points at this type.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoConvenio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Only id drives equals, hashCode and toString, so copies of the same row loaded in different
 * sessions are equal.
 */
@NoArgsConstructor
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBCNAB240TIPOSERVICO")
public class CNAB240TipoServico implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "tiposervico")
    @EloSequence
    private Long id;

    @NotNull
    @Length(max = 40)
    private String descricao;

    private Long codigo;

    @ManyToOne
    @JoinColumn(name = "tipoconvenio")
    private TipoConvenio tipoConvenio;
}
