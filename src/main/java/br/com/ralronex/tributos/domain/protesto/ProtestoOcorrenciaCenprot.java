/*
 * Stores one status event reported by CENPROT for a protest: when it happened, its mapped status,
 * and any irregularity or message text. The `from` factory turns raw strings into typed fields.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.SituacaoProtestoCenprotConverter;
import br.com.ralronex.tributos.enums.cenprot.SituacaoProtestoCenprotMS;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPROTESTOOCORRENCIACENPROT")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "dataHora", "status"})
public class ProtestoOcorrenciaCenprot implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "seq_protesto_ocorr_cenprot", applyOnMerge = true)
    @Column(name = "idprotestoocorrenciacenprot")
    private Long id;

    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotesto", nullable = false)
    private Protesto protesto;

    @Column(nullable = false)
    private LocalDateTime dataHora;

    // Stored through `SituacaoProtestoCenprotConverter` rather than as the enum's name or ordinal.
    @Convert(converter = SituacaoProtestoCenprotConverter.class)
    private SituacaoProtestoCenprotMS status;

    @Column(length = 250)
    private String irregularidade;

    @Column(length = 250)
    private String mensagem;

    public ProtestoOcorrenciaCenprot() {
    }

    // `dataHora` must match the Brazilian slash date-time format in `DateUtils`, or
    // `LocalDateTime.parse` throws. The raw status text goes through
    // `SituacaoProtestoCenprotMS.fromStatusCenprotMS`. The irregularity and message are copied
    // unchanged and must fit the 250-character columns.
    public static ProtestoOcorrenciaCenprot from(Protesto protesto, String dataHora, String status, String irregularidade, String mensagem) {
        ProtestoOcorrenciaCenprot ocorrencia = new ProtestoOcorrenciaCenprot();

        ocorrencia.setProtesto(protesto);
        ocorrencia.setDataHora(LocalDateTime.parse(dataHora, DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS_COMPLETO));
        ocorrencia.setStatus(SituacaoProtestoCenprotMS.fromStatusCenprotMS(status));
        ocorrencia.setIrregularidade(irregularidade);
        ocorrencia.setMensagem(mensagem);

        return ocorrencia;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

}
