/*
 * JPA entity for table AGENCIA linking an agency code and an optional name to a Banco and a Cidade
 * through many-to-one references. Equality and hash use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "AGENCIA")
public class Agencia implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "SEQ_AGENCIA")
    private Long id;

    @ManyToOne
    private Banco banco;

    /**
     * Bean Validation requires this code and caps it at 10 characters; the check runs when a
     * validator does, not in the setter.
     */
    @NotNull
    @Length(max = 10)
    private String agencia;

    @Length(max = 50)
    private String nomeAgencia;

    @ManyToOne
    private Cidade cidade;

    private Long idUnico;

}
