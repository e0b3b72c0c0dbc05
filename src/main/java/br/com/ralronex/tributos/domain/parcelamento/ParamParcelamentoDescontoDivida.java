/*
 * JPA entity in TRIBPARAMPARCDESCONTOGUIA holding the discount settings one ParamParcelamento
 * applies to a single Divida. These are four amounts, descontoPrincipal, descontoJuros,
 * descontoMulta and descontoCorrecao, plus a descontoPorReceita flag and an optional
 * MotivoDeducao. Per-receita entries hang off this row as a list it fully owns. Equality, hash and
 * toString use only id.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.MotivoDeducao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "TRIBPARAMPARCDESCONTOGUIA")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ParamParcelamentoDescontoDivida implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05IDPARAMPARCDESCONTOGUIA", applyOnMerge = true)
    @Column(name = "idparamparcdescontoguia")
    private Long id;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "idparametroparcelamento", referencedColumnName = "idparametroparcelamento")
    private ParamParcelamento parametroParcelamento;

    /**
     * The Divida loads lazily. When it is serialised, the listed collections and related objects
     * are dropped, so the JSON holds only the debt's own fields.
     */
    @JsonIgnoreProperties({
            "tributos",
            "formasPagamento",
            "gruposVencimento",
            "proximoNumeroVencimento",
            "formaCorrecao",
            "fundamentoLegal",
            "descontosPorDia",
    })
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // A composite foreign key. All three columns must match the Divida's entidade,
            // exercicio and guiarecolhimento together for the join to resolve.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
    })
    private Divida divida;

    /**
     * The discount amounts start at zero, so a discount never set reads as zero rather than null.
     */
    private BigDecimal descontoPrincipal = BigDecimal.ZERO;
    private BigDecimal descontoJuros = BigDecimal.ZERO;
    private BigDecimal descontoMulta = BigDecimal.ZERO;
    private BigDecimal descontoCorrecao = BigDecimal.ZERO;

    /**
     * The Boolean is persisted as text through BooleanToStringConverter, and a null is allowed.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean descontoPorReceita;

    private Long idAntigo;

    /**
     * This joins MotivoDeducao on the shared motivodesconto column. It is eager by default and may
     * be null.
     */
    @ManyToOne
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    /**
     * Unidirectional one-to-many: this side writes idparamparcdescontoguia into each child row.
     * Children are saved and removed with this row, and any dropped from the list are deleted. The
     * list starts empty so entries can be added to a new instance.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "idparamparcdescontoguia", referencedColumnName = "idparamparcdescontoguia")
    private List<ParamParcelamentoDescontoDividaTributo> receitas = new ArrayList<>();

}
