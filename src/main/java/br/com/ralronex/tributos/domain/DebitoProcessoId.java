package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a process linked to a debt: the entity and the row's own number.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class DebitoProcessoId implements Serializable {

    private Long entidade;

    @EloSequence(sequenceName = "S05IDDEBITOPROCESSO")
    private Long id;
}
