/*
 * JPA entity for table TRIBTIPOAUTOINFRACAO that configures one type of infraction notice. It
 * links the notice to a debt, to four tax records for principal, interest, fine and correction,
 * and to an exemption and a reversal reason. It also holds discount settings and owns two child
 * lists, documents and per-day discount tiers. getPercentualDescontoPorDia reads the tier list to
 * find the discount that applies. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;
import static javax.persistence.CascadeType.ALL;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.enums.autoinfracao.OrigemExercicioDebito;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Data
@Entity
@Table(name = "TRIBTIPOAUTOINFRACAO")
public class TipoAutoInfracao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05tipoautoinfracao")
    @Column(name = "tipoautoinfracao")
    private Long id;

    private String descricao;

    /**
     * The debt is matched on three columns, and this table's guiaautoinfracao is compared with the
     * debt's guiarecolhimento. The listed debt collections are left out of JSON output.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "guiaautoinfracao", referencedColumnName = "guiarecolhimento")
    })
    @JsonIgnoreProperties({"tributos","formasPagamento","gruposVencimento","formaCorrecao","paramReparcelamento","relBoletoCarne","relBoletoCarneAnual","tabelaValor","descontosPorDia"})
    private Divida divida;


    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "exercicio", value = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "receita", referencedColumnName = "receita")),
    })
    private Tributo tributo;


    /**
     * Same pattern as tributo: the shared entidade and exercicio columns, with this table's juros
     * column compared against the Tributo's receita.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "exercicio", value = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "juros", referencedColumnName = "receita"))
    })
    private Tributo juros;

    /**
     * The multa column is joined to receita, keyed by the same entidade and exercicio as the other
     * Tributo links.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "exercicio", value = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "multa", referencedColumnName = "receita"))
    })
    private Tributo multa;


    /**
     * The correcao column is joined to receita in the same way as the other Tributo links.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "entidade", value = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(referencedColumnName = "exercicio", value = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "correcao", referencedColumnName = "receita"))
    })
    private Tributo correcao;


    private Long diasVencimento;

    private Boolean cancelaIssHomologado;

    private Boolean informaProtocolo;

    private OrigemExercicioDebito origemExercicioDebito;

    /**
     * Defaults apply only to instances built with new. A row loaded with null in these columns
     * keeps null.
     */
    private Boolean permiteDesconto = FALSE;

    private Boolean descontoAutomatico  = FALSE;

    private BigDecimal percentualDesconto = BigDecimal.ZERO;

    private String observacaoDesconto;

    private Boolean lancaNovaSubdivida = FALSE;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "isencao", referencedColumnName = "isencao")
    private Isencao isencao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "motivoestorno", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoEstorno;

    private String responsavelAssinatura;

    private byte[] assinatura;

    @Column(name = "utilizaprocessoproconfa")
    private Boolean utilizaProcessoProconNovoFormato;

    private String mascaraProcessoProcon;

    private Boolean validaCadastroAtivo;

    /**
     * The child's tipoAutoInfracao field owns the relation. Cascade ALL with orphanRemoval deletes
     * a document row once it is removed from this list.
     */
    @OneToMany(
            fetch = FetchType.LAZY,
            cascade = ALL,
            orphanRemoval = true,
            mappedBy = "tipoAutoInfracao"
    )
    @JsonIgnoreProperties("tipoAutoInfracao")
    private List<TipoAutoInfracaoDocumento> documentos = new ArrayList<>();

    /**
     * Same ownership as documentos: removing a tier from this list deletes it when the entity is
     * persisted.
     */
    @OneToMany(
            fetch = FetchType.LAZY,
            cascade = ALL,
            orphanRemoval = true,
            mappedBy = "tipoAutoInfracao"
    )
    private List<TipoAutoInfracaoDescontoPorDia> descontosPorDia = new ArrayList<>();

    /**
     * Keeps tiers whose dia is at least diasAposOLancamento and that contain the given debt, then
     * returns the highest percentual among them, or ZERO if none match. Example: tiers (dia 10,
     * 20%) and (dia 30, 10%); at day 15 only the second passes, giving 10%; at day 5 both pass,
     * giving 20%. A null diasAposOLancamento throws.
     */
    public BigDecimal getPercentualDescontoPorDia(final Long diasAposOLancamento, final Long divida) {
        // Shortcut only; the stream below would also return ZERO for an empty list.
        if (descontosPorDia.isEmpty()) {
            return ZERO;
        }

        return descontosPorDia.stream()
                .filter(dd -> diasAposOLancamento.compareTo(dd.getDia()) <= 0)
                .filter(dd -> dd.contemDivida(divida))
                .sorted(Comparator.comparing(TipoAutoInfracaoDescontoPorDia::getPercentual).reversed())
                .map(TipoAutoInfracaoDescontoPorDia::getPercentual)
                .findFirst()
                .orElse(ZERO);
    }
}
