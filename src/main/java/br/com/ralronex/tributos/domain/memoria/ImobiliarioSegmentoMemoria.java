/*
 * Persists one segment row under a two-part embedded key, with its type, situation, areas and an
 * eagerly loaded, id-ordered list of answers. lancaImposto reads the tax flag off the situation.
 * merge overwrites a few fields from another instance, then mergeRespostasSegmento reconciles the
 * answers and points each one back at this segment.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Min;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Table(name = "tribimobiliariosegmentomemoria")
public class ImobiliarioSegmentoMemoria implements EloEntity<ImobiliarioSegmentoMemoriaId>, Serializable {

    @Getter
    @Setter
    @EmbeddedId
    private ImobiliarioSegmentoMemoriaId id;

    @Column(name = "tipocadastro")
    @Getter
    @Setter
    private Long tipoCadastro;

    @Column(name = "cadastrogeral")
    @Getter
    @Setter
    private Long cadastroGeral;

    @Getter
    @Setter
    @Column(name = "sequencia")
    private Long sequencia;

    @Getter
    @Setter
    @ManyToOne
    @JoinColumn(name = "TIPOSEGMENTO", referencedColumnName = "TIPOSEGMENTO")
    @Caption("Tipo de Segmento")
    private TipoSegmento tipoSegmento;

    /**
     * Bean validation rejects a negative value; the column holds 15 digits, 4 after the decimal
     * point.
     */
    @Getter
    @Setter
    @Min(0)
    @Column(scale = 4, precision = 15)
    private BigDecimal areaConstruida = BigDecimal.ZERO;

    /**
     * Stored through BooleanToStringConverter, not as a native boolean; a new instance starts
     * FALSE, not null.
     */
    @Getter
    @Setter
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Principal")
    private Boolean principal = Boolean.FALSE;

    @Getter
    @Setter
    @ManyToOne
    @JoinColumn(name = "idsituacaosegmento", referencedColumnName = "idsituacaosegmento")
    @Caption("Situação")
    private SituacaoSegmentoImob situacaoSegmento;

    @Getter
    @Setter
    @Caption("Área Coberta")
    private BigDecimal areaCoberta = BigDecimal.ZERO;

    @Getter
    @Setter
    @Caption("Área Descoberta")
    private BigDecimal areaDescoberta = BigDecimal.ZERO;

    @Getter
    @Setter
    @EloSequence(sequenceName = "S05IDSEGMENTOIMOBILIARIO")
    private Long idSegmentoImobiliario;

    /**
     * The answer's segmento field owns this relation, so an answer links here only when that field
     * points at this segment; cascade ALL saves and removes answers with it. The list is final, so
     * it is changed in place.
     */
    @Getter
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "segmento", fetch = FetchType.EAGER)
    @OrderBy(value = "id")
    private final List<RespostaSegmentoMemoria> respostasSegmento = new ArrayList<>();

    /**
     * Returns FALSE both when no situation is set and when the situation's flag is null, so it
     * never yields null; JsonIgnore keeps it out of JSON.
     */
    @JsonIgnore
    public Boolean lancaImposto() {
        return Optional.ofNullable(getSituacaoSegmento())
                .map(SituacaoSegmentoImob::getLancaImposto)
                .orElse(Boolean.FALSE);
    }

    /**
     * Copies only type, built area, situation and answers; id, principal, sequencia and covered
     * and uncovered areas stay as they are. A null argument throws NullPointerException.
     */
    public void merge(ImobiliarioSegmentoMemoria segmento) {
        this.tipoSegmento = segmento.getTipoSegmento();
        this.areaConstruida = segmento.getAreaConstruida();
        this.situacaoSegmento = segmento.getSituacaoSegmento();

        mergeRespostasSegmento(segmento.getRespostasSegmento());
    }

    public void mergeRespostasSegmento(List<RespostaSegmentoMemoria> respostas) {
        // Built from the current answers before the clear below, since clearing first would leave
        // nothing to match; answers pair by Resposta::getId and matches combine through
        // RespostaSegmentoMemoria::merge.
        final List<RespostaSegmentoMemoria> merged = ListUtils.merge(getRespostasSegmento(), respostas, Resposta::getId, RespostaSegmentoMemoria::merge);

        merged.forEach(resposta -> resposta.setSegmento(this));

        // Clear and addAll keep the collection instance the persistence provider tracks, which the
        // final field requires.
        getRespostasSegmento().clear();
        getRespostasSegmento().addAll(merged);
    }

}
