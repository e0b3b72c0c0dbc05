/*
 * JPA entity stored in table tribhistoricoatendimento, holding one logged action on a service
 * session with its time, user name and note. With no equality override, Lombok's equals and
 * hashCode compare every field, including the linked session.
 */
package br.com.ralronex.tributos.domain.atendimento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Entity
@Table(name = "tribhistoricoatendimento")
@Data
public class HistoricoAtendimento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S_HISTORICOATENDIMENTO_ID")
    private Long id;

    /**
     * Left out of JSON output, so serializing an entry does not pull in its session.
     */
    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    private Atendimento atendimento;

    @NotNull
    private LocalDateTime horario;

    private String usuario;

    @Enumerated(EnumType.STRING)
    private TipoAcaoAtendimento acao;

    private String observacao;
}
