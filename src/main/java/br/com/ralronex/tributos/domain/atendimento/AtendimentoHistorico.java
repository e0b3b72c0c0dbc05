/*
 * JPA entity stamping a point in time against a service session and its general registration.
 * Equality and hash code use only the id.
 */
package br.com.ralronex.tributos.domain.atendimento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table
@Data
@EqualsAndHashCode(of = "id")
public class AtendimentoHistorico implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_ATENDIMENTOHISTORICO_ID")
    private Long id;

    @NotNull
    private LocalDateTime horario;

    @NotNull
    @ManyToOne
    private CadastroGeral cadastroGeral;

    @NotNull
    @ManyToOne
    private Atendimento atendimento;

    public AtendimentoHistorico() {
    }

    /**
     * Copies the session's general registration so both references agree, and takes the current
     * local clock time as the timestamp; a null session makes this throw NullPointerException.
     */
    public AtendimentoHistorico(Atendimento atendimento) {
        this.horario = LocalDateTime.now();
        this.cadastroGeral = atendimento.getCadastroGeral();
        this.atendimento = atendimento;
    }
}
