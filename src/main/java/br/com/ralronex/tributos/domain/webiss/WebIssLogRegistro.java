/*
 * JPA entity for table TRIBWEBISSLOGREGISTRO with only Lombok getters and setters, so equals and
 * hashCode remain Object identity.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBWEBISSLOGREGISTRO")
@Getter
@Setter
public class WebIssLogRegistro implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05WEBISSLOGREGISTRO")
    private Long id;

    /**
     * A plain Long rather than a mapped association, so loading a row fetches no related entity.
     */
    private Long idArquivo;
    private Long numLinha;
    private String inconsistencia;

    /**
     * Bean Validation rejects more than 200 characters when validation runs, for example on
     * persist.
     */
    @Length(max = 200)
    private String descricaoInconsistencia;
}
