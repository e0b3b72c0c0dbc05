/*
 * Persists a named parameter of the negativação agreement as a name of at most 100 characters and
 * a value of at most 400, keyed by an id drawn from its sequence. Lombok derives equality and
 * hashing from all three fields.
 */
package br.com.ralronex.tributos.domain.negativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Entity
@Table(name = "TRIBPARAMCONVNEGATIVACAO")
public class ParametroConvenioNegativacao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBPARAMCONVNEGATIVACAO", applyOnMerge = true)
    private Long id;

    @Length(max = 100)
    private String nome;

    @Length(max = 400)
    private String valor;

}
