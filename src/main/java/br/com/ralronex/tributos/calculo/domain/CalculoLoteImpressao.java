/*
 * Maps a print batch that belongs to a CalculoGeracaoLote. It holds a description, an order, UUID
 * file ids with their generation dates, and a status stored by enum name. Its item count is read
 * from the database rather than stored.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "calculoloteimpressao")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CalculoLoteImpressao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_calculoloteimpressao")
    private Long id;

    /**
     * This many-to-one uses the default eager fetch, so loading a batch also loads its generation;
     * Jackson and the metamodel skip the field.
     */
    @ManyToOne
    @JoinColumn(name = "idgeracaolote")
    @MetaModelIgnore
    @JsonIgnore
    private CalculoGeracaoLote calculoGeracaoLote;

    @Length(max = 400)
    private String descricao;

    private Long ordem;

    /**
     * Computed by an SQL subquery each time the batch is loaded, counting item rows whose
     * idcalculoloteimpressao equals this row's id. It is never written and stays stale after
     * adding items until the entity is read again.
     */
    @Formula("( select count(*) from calculoloteimpressaoitem clii where clii.idcalculoloteimpressao = id ) ")
    private Long quantidadeItens;

    private UUID idArquivoGrafica;

    private LocalDate dataGeracaoArquivo;

    private UUID idCarnePdf;

    private LocalDate dataGeracaoCarnePdf;

    @Enumerated(EnumType.STRING)
    private SituacaoLoteGeracaoArquivo situacao;

}
