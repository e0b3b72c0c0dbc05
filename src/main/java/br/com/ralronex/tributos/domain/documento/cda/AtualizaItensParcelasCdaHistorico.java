/*
 * JPA entity recording one run that updates CDA installment items: start and end times, reference
 * date, user, status text, origin, and an optional lot id and document ids. It owns its occurrence
 * rows, so saving or deleting the history cascades to them. The occurrence count is computed by
 * the database on read, not from the in-memory list.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Formula;

@Entity
@Getter
@Setter
@NoArgsConstructor
@Table(name = "TRIBATUALIZAITENSCDAHISTORICO")
public class AtualizaItensParcelasCdaHistorico implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBATUALIZAITENSCDAHIST", applyOnMerge = true)
    private Long id;

    private Long executionId;

    @Column(name = "datainicio")
    private LocalDateTime dataInicio;

    @Column(name = "datafim")
    private LocalDateTime dataFim;

    @Column(name = "datareferencia")
    private LocalDate dataReferencia;

    private String usuario;

    private String status;

    @Enumerated(EnumType.STRING)
    @Column(name = "origematualizacao")
    private OrigemAtualizacaoItens origemAtualizacao;

    @Column(name = "idlote")
    private Long idLote;

    @Column(name = "idsdocumentos")
    private String idsDocumentos;

    /**
     * Counts the saved occurrence rows that point to this history's id, so occurrences added to
     * the list but not yet flushed are not included until the entity is reloaded.
     */
    @Formula("(select count(*) from tribatualizaitenscdaocorrencia o where o.idatualizaitenshist = id)")
    private Long totalOcorrencias;

    /**
     * The foreign key is written from the occurrence side, so each occurrence needs its historico
     * set to this object. Orphan removal deletes an occurrence row once it is removed from this
     * list.
     */
    @OneToMany(mappedBy = "historico", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AtualizaItensParcelasCdaOcorrencia> ocorrencias = new ArrayList<>();
}
