/*
 * Maps PTCPROCESSO rows identified by the four-part ProcessoId key, linking each process to its
 * Assunto and Pessoa through the assunto and pessoa foreign key columns.
 */
package br.com.ralronex.tributos.domain.protocolo;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Pessoa;

import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hash code and toString use only the key, so calling them never loads the lazy Assunto
 * or Pessoa.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name="PTCPROCESSO")
public class Processo implements EloEntity<ProcessoId> {

    @EmbeddedId
    private ProcessoId id;

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "assunto" )
    private Assunto assunto;

    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumn( name = "pessoa" )
    private Pessoa pessoa;

    private Long processo;

    private LocalDate dataProcesso;
}
