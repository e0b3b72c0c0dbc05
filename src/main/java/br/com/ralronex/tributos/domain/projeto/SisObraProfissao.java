/*
 * JPA lookup entity for the tribsisobraprofissao table, keyed by the profissao column. It holds
 * two text fields and has no code-to-label mapping of its own. Equality uses only the id.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribsisobraprofissao")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SisObraProfissao implements EloEntity<Long> {

    @Id
    @Column(name = "profissao")
    private Long id;

    private String descricao;

    private String descricaoExibicao;
}
