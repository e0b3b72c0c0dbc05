/*
 * JPA entity for table TRIBMOVIMENTACAODIARIA, keyed by the embedded composite
 * MovimentacaoDiariaId, recording a situação with the dates and users of opening and closing;
 * Lombok supplies the accessors.
 */
package br.com.ralronex.tributos.domain.movimentacaodiaria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;

import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Entity
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBMOVIMENTACAODIARIA")
public class MovimentacaoDiaria implements EloEntity<MovimentacaoDiariaId> {

    @EmbeddedId
    private MovimentacaoDiariaId id;

    private SituacaoMovimentacaoDiaria situacao;

    private LocalDate dataAbertura;

    private LocalDate dataFechamento;

    private String usuarioAbertura;

    private String usuarioFechamento;

}
