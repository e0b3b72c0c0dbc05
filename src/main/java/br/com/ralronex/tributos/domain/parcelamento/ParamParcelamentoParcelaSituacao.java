/*
 * JPA entity for table TRIBPARAMPARCELAMENTOPARCSIT whose only stored state is the embedded key.
 * It also implements Comparable, so lists of rows sort by the code of the SituacaoLegal inside
 * that key.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Optional;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Parcel situation accepted by an installment setting.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPARAMPARCELAMENTOPARCSIT")
public class ParamParcelamentoParcelaSituacao implements EloEntity<ParamParcelamentoParcelaSituacaoPk>, Serializable,
        Comparable<ParamParcelamentoParcelaSituacao> {

    /**
     * Equality uses this whole key, while ordering uses only its SituacaoLegal code.
     */
    @EmbeddedId
    private ParamParcelamentoParcelaSituacaoPk id;

    /**
     * Ordered by the code of the situação legal; rows without one come first.
     */
    @Override
    public int compareTo(ParamParcelamentoParcelaSituacao other) {
        // Example: codes 5, null and 2 sort as null, 2, 5. Two rows with different keys but the
        // same code compare as 0, so a sorted set keeps only one of them.
        return Comparator.nullsFirst(Comparator.<Integer>naturalOrder()).compare(codigoSituacao(this), codigoSituacao(other));
    }

    /**
     * Returns null when the id, its situacaoLegal or that code is null, which sends the row to the
     * front.
     */
    private static Integer codigoSituacao(ParamParcelamentoParcelaSituacao item) {
        // Each map step stops on a null, so no null check is needed at any level.
        return Optional.ofNullable(item.getId())
                .map(ParamParcelamentoParcelaSituacaoPk::getSituacaoLegal)
                .map(SituacaoLegal::getCodigo)
                .orElse(null);
    }
}
