/*
 * Records one status entry in an infraction notice's history, keyed by notice id plus a sequence
 * number. It stores the situation, the user and a timestamp that may be split across two fields.
 * getDataHora joins them into one LocalDateTime for callers.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "tribautoinfracaohistorico")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class AutoInfracaoHistorico implements EloEntity<AutoInfracaoHistoricoId> {

    @EmbeddedId
    private AutoInfracaoHistoricoId id;

    @ManyToOne
    @MapsId("autoInfracao")
    @JoinColumn(name = "idautoinfracaofiscal")
    @JsonIgnore
    @MetaModelIgnore
    private AutoInfracao autoInfracao;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime data;

    /**
     * Kept as text; getDataHora parses it only when data holds no time of day.
     */
    private String hora;

    private String usuario;

    @Column(name = "situacaoautoinfracao")
    private SituacaoAutoInfracao situacao;

    // Quando a data não traz horário, o horário vem do campo hora
    public LocalDateTime getDataHora() {
        // Only hour, minute and second are checked, so a value at exactly 00:00:00 is treated as
        // date-only even if midnight was the real time. A null data throws NullPointerException.
        if (data.getHour() != 0 || data.getMinute() != 0 || data.getSecond() != 0) {
            return data;
        }
        // For example, data at 00:00:00 with hora "14:30:00" yields the same day at 14:30:00. A
        // null hora, or text that is not ISO time, throws.
        return LocalDateTime.of(data.toLocalDate(), LocalTime.parse(hora, DateTimeFormatter.ISO_TIME));
    }

    @Override
    public void setId(AutoInfracaoHistoricoId id) {
        this.id = id;
    }
}
