/*
 * JPA entity for table TRIBREMDEBITOAUTOMATICO describing one automatic debit remittance file. It
 * holds the entity, the year, the issue date, the agreement and the file's sequential number, and
 * it owns its detail rows. Those rows are saved and removed together with this record.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "TRIBREMDEBITOAUTOMATICO")
public class DebitoAutomaticoRemessa implements EloEntity<Long> {

    /**
     * The id comes from the sequence named S05REMDEBITOAUTOMATICO and is the only field used in
     * equality.
     */
    @Id
    @Column(name = "IDREMDEBITOAUTOMATICO")
    @EloSequence(sequenceName = "S05REMDEBITOAUTOMATICO")
    @EqualsAndHashCode.Include
    private Long id;

    @Caption("Entidade")
    private Long entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Caption("Data de Emissão")
    private LocalDate dataEmissao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "convenio", referencedColumnName = "convenio")
    private Convenio convenio;

    private Long numeroSequencialArquivo;

    /**
     * The detail's debitoAutomaticoRemessa field owns the foreign key, so a new detail must point
     * back here or the link is not written. Dropping a detail from the list deletes its row, and
     * leaving the list out of toString keeps printing from loading it.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "debitoAutomaticoRemessa", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoAutomaticoRemessaDetalhe> detalhes = new ArrayList<>();
}
