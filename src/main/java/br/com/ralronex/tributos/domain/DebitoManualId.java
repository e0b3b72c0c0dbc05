/*
 * Composite embedded key of a manual debit, made of entidade and idDebitoManual. Equality and hash
 * code cover both fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
@SuppressWarnings("PMD")
public class DebitoManualId implements Serializable {

    @NotNull(message = "Entidade é obrigatória no Débito Manual")
    private Long entidade;

    /**
     * The sequence name contains an #{entidade} placeholder that refers to the entidade field of
     * this key.
     */
    @EloSequence(sequenceName = "S05IDDebitoManual_#{entidade}")
    private Long idDebitoManual;
    
}
