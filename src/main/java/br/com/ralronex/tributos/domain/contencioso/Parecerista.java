/*
 * JPA entity for table TRIBPARECERISTA that links a Pessoa to an active flag, keyed by a
 * sequence-generated Long and built from a PareceristaDTO by the of factory.
 */
package br.com.ralronex.tributos.domain.contencioso;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.PareceristaDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TRIBPARECERISTA")
@Data
@EqualsAndHashCode(of = "id")
public class Parecerista implements EloEntity<Long>, Serializable {

    /**
     * Drawn from sequence S05IDPARECERISTA with applyOnMerge set, and the only field used by
     * equals and hashCode.
     */
    @Id
    @Column(name = "idParecerista")
    @EloSequence(sequenceName = "S05IDPARECERISTA", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    @NotNull
    private Pessoa pessoa;

    /**
     * Persisted as text through BooleanToStringConverter.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ativo;

    /**
     * Copies the three fields as they are, so a DTO with a null id gives an entity with a null id;
     * a null DTO throws NullPointerException.
     */
    public static Parecerista of(PareceristaDTO pareceristaDTO) {
        final Parecerista parecerista = new Parecerista();
        parecerista.setId(pareceristaDTO.getId());
        parecerista.setPessoa(pareceristaDTO.getPessoa());
        parecerista.setAtivo(pareceristaDTO.getAtivo());
        return parecerista;
    }

}
