/*
 * Opening record tied one-to-one to a DassendaArquivo: a register string, a version and a
 * start/end date range. It owns the iddassendaarquivo key, which the parent's abertura field only
 * mirrors.
 */
package br.com.ralronex.tributos.domain.supersimples.dassenda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Table(name = "tribdassendaregistroaaaaa")
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DassendaArquivoAbertura implements EloEntity<Long> {

    @Id
    @Column(name = "idaaaaa")
    @EloSequence(sequenceName = "s05iddassendaaaaaa")
    private Long id;

    @Column(name = "reg_abertura")
    private String registro;

    @Column(name = "cod_ver")
    private Long versao;

    @Column(name = "dt_ini")
    private LocalDate dataInicial;

    @Column(name = "dt_fim")
    private LocalDate dataFinal;

    /**
     * Owning side of the link, declared NOT NULL: it must point to the parent before a flush.
     * Setting only the parent's abertura does not fill this column.
     */
    @OneToOne
    @JoinColumn(name = "iddassendaarquivo", nullable = false)
    private DassendaArquivo dassendaArquivo;
}
