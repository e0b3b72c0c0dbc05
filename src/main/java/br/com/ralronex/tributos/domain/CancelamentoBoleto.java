/*
 * Persists one boleto cancellation run as a JPA entity, with who ran it, when, its origin, whether
 * it ended with an error and its status, plus the per-boleto items it covers.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Data
@Table(name = "TRIBCANCELAMENTOBLOQUETO")
public class CancelamentoBoleto implements EloEntity<Long> {

    @Id
    @EloSequence
    private Long id;
    private LocalDate dataCancelamento;
    private String usuario;
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "comerro")
    private Boolean isError;

    private OrigemCancelamentoBoleto origem;

    /**
     * Each item's embedded key owns the foreign key, so an item must carry this cancellation in
     * its id before saving. Removing an item from this list deletes its row.
     */
    @OneToMany(mappedBy = "id.id", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<CancelamentoBoletoItem> boleto = new ArrayList<>();

    @Enumerated(EnumType.STRING)
    private SituacaoCancelamentoBoleto situacao;

}
