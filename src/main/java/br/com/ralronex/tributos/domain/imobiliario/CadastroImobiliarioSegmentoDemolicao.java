/*
 * Maps one demolition recorded against a segment: the area before and the area demolished, each
 * also split into covered and uncovered parts, plus the document data, demolition date and user.
 * Envers keeps a revision for each change. copy() builds an unsaved duplicate and merge()
 * overwrites an existing instance's values from another one, so callers can clone or update a
 * record without touching its id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DocumentoTipo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.springframework.beans.BeanUtils;

/**
 * The persistent class for the TRIBIMOBILIARIOSEGMENTODML database table.
 */

@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBIMOBILIARIOSEGMENTODML")
@Audited
public class CadastroImobiliarioSegmentoDemolicao implements EloEntity<Long> {

    /**
     * Equality and hashCode use only this id, so under the Lombok-generated equals two unsaved
     * instances, both with null ids, compare equal.
     */
    @Id
    @Caption("Id.")
    @Column(name = "IDIMOBSEGMENTODEMOLICAO")
    @EloSequence(applyOnMerge = true, sequenceName = "S05IDIMOBSEGMENTODEMOLICAO")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "tribimobiliariosegmento_idkey", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    @NotNull
    private CadastroImobiliarioSegmento segmento;

    @Caption("Exercício Documento")
    private Long exercicioDocumento;

    /**
     * Loaded lazily and joined on the tipodocumento column; Envers does not audit DocumentoTipo
     * itself, so revisions point at its current state.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(referencedColumnName = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    @Caption("Nº Documento")
    private Long documento;

    /**
     * Every area field starts at zero, so a new record holds 0 rather than null until a value is
     * set.
     */
    private BigDecimal areaAnterior = BigDecimal.ZERO;

    private BigDecimal areaDemolicao = BigDecimal.ZERO;

    private LocalDate dataDemolicao;

    @Caption("Usuário")
    @Column(length = 250)
    private String usuario;

    private BigDecimal areaAnteriorCoberta = BigDecimal.ZERO;

    private BigDecimal areaAnteriorDescoberta = BigDecimal.ZERO;

    private BigDecimal areaDemolicaoCoberta = BigDecimal.ZERO;

    private BigDecimal areaDemolicaoDescoberta = BigDecimal.ZERO;

    /**
     * Shallow copy with Spring BeanUtils: each readable and writable property except id is copied,
     * so the result is unsaved but shares the same segmento and tipoDocumento objects as the
     * source.
     */
    public CadastroImobiliarioSegmentoDemolicao copy() {
        final CadastroImobiliarioSegmentoDemolicao segmentoDemolicao = new CadastroImobiliarioSegmentoDemolicao();
        BeanUtils.copyProperties(this, segmentoDemolicao, new String[]{"id"});
        return segmentoDemolicao;
    }



    /**
     * Assigns every field except id from demolicao onto this instance, keeping this row's
     * identity; a null demolicao throws NullPointerException at the first getter.
     */
    public void merge(final CadastroImobiliarioSegmentoDemolicao demolicao) {
        this.setSegmento(demolicao.getSegmento());
        this.setExercicioDocumento(demolicao.getExercicioDocumento());
        this.setTipoDocumento(demolicao.getTipoDocumento());
        this.setDocumento(demolicao.getDocumento());
        this.setAreaAnterior(demolicao.getAreaAnterior());
        this.setAreaAnteriorCoberta(demolicao.getAreaAnteriorCoberta());
        this.setAreaAnteriorDescoberta(demolicao.getAreaAnteriorDescoberta());
        this.setAreaDemolicao(demolicao.getAreaDemolicao());
        this.setAreaDemolicaoCoberta(demolicao.getAreaDemolicaoCoberta());
        this.setAreaDemolicaoDescoberta(demolicao.getAreaDemolicaoDescoberta());
        this.setDataDemolicao(demolicao.getDataDemolicao());
        this.setUsuario(demolicao.getUsuario());
    }

}
