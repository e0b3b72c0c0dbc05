/*
 * One occurrence logged during a CDA item update run. It identifies the document by id, number and
 * exercise, along with the debt installment, and stores an occurrence type and message. The link
 * to its parent history is loaded lazily.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@ToString
@NoArgsConstructor
@Table(name = "TRIBATUALIZAITENSCDAOCORRENCIA")
public class AtualizaItensParcelasCdaOcorrencia implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBATUALIZAITENSCDAOCORR", applyOnMerge = true)
    private Long id;

    /**
     * The join column is non-null, so this must be set before persisting. It is kept out of JSON
     * and toString to avoid loading the parent and looping back through the parent's occurrence
     * list.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idatualizaitenshist", nullable = false)
    @JsonIgnore
    @ToString.Exclude
    private AtualizaItensParcelasCdaHistorico historico;

    @Column(name = "iddocumento")
    private Long idDocumento;

    @Column(name = "numerodocumento")
    private Long numeroDocumento;

    @Column(name = "exerciciodocumento")
    private Long exercicioDocumento;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;

    @Column(name = "tipoocorrencia")
    private String tipoOcorrencia;

    private String mensagem;
}
