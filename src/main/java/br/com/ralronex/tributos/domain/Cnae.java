/*
 * JPA entity for table CNAE, keyed by an id marked with a named sequence. It links to an activity
 * nature, a section and an activity configuration, and it owns lists of CnaeServico and
 * AtividadeMEI rows. Boolean flags are stored as strings through BooleanToStringConverter, and the
 * two situation fields are stored through SituacaoCnaeConverter. Equality, hash code and toString
 * use only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.SituacaoCnaeConverter;
import br.com.ralronex.tributos.enums.SituacaoCnae;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "CNAE")
public class Cnae implements EloEntity<Long> {

    @Id
    @Setter
    @Caption("Cnae")
    @Column(name = "CNAE")
    @EloSequence(sequenceName = "s05Cnae")
    private Long id;

    @Column(length = 250)
    @Caption("Descrição")
    private String descricao;

    @ManyToOne
    @JoinColumn(name = "NATUREZAATIVIDADE", referencedColumnName = "NATUREZAATIVIDADE")
    private CnaeAtividade cnaeAtividade;

    private LocalDate inicioValidade;

    @Column(length = 20)
    @Caption("Código")
    private String codigo;

    /**
     * Lazy, so it is loaded on first access; because toString is limited to id, printing a Cnae
     * does not trigger that load.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "secao", referencedColumnName = "secao")
    private CnaeSecao secao;

    /**
     * Defaults to true for new instances and is stored in column MovSN as a string.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("MovSN")
    @Column(name = "MovSN")
    private Boolean admiteMovimento = Boolean.TRUE;

    @Convert(converter = SituacaoCnaeConverter.class)
    private SituacaoCnae situacaoMEI;

    @Convert(converter = SituacaoCnaeConverter.class)
    private SituacaoCnae situacaoSNA;

    private Long classificacaoAtividade;

    @Column(length = 1)
    @Caption("Grau Risco")
    private String grauRisco;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Permite Alvará sem Acessibilidade")
    private Boolean permiteAlvaraSemAcessibilidade = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Verificar Área")
    private Boolean verificarArea = Boolean.FALSE;

    /**
     * Starts at zero rather than null for new instances.
     */
    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Inativo")
    private Boolean inativo = Boolean.FALSE;

    @ManyToOne
    @JoinColumn(name = "IDCONFIGURACAOATIVIDADE", referencedColumnName = "IDCONFIGURACAOATIVIDADE")
    private ConfiguracaoAtividade configuracaoAtividade;
    private Long idUnico;
    private Long permiteServico;
    private Long vedadaMicroEmpreendedor;
    private Long vedadaSimplesNacional;

    /**
     * CnaeServico.cnae is the owning side, so an item added here must also have its cnae set to
     * this Cnae. Removing an item from the list deletes its row through orphanRemoval, and saving
     * or removing this Cnae cascades to every item, as it does for atividadeMEIS.
     */
    @OneToMany(mappedBy = "cnae", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CnaeServico> cnaeServico = new ArrayList<>();

    @OneToMany(mappedBy = "cnae", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AtividadeMEI> atividadeMEIS = new ArrayList<>();

    /**
     * Sets only id, descricao and codigo; all other fields keep their declared defaults, such as
     * admiteMovimento true and inativo false.
     */
    public Cnae(Long id, String descricao, String codigo) {
        this.id = id;
        this.descricao = descricao;
        this.codigo = codigo;
    }

    /**
     * No-argument constructor needed by JPA; declaring the three-argument constructor removes the
     * implicit one.
     */
    public Cnae() {
    }
}
