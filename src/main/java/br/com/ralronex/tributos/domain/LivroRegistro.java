/*
 * Maps one register entry of a book as a JPA entity keyed by the book plus a sequence number,
 * holding taxpayer references, monetary amounts and its owned list of installment-tax rows. Totals
 * come from two independent sources: getValorTotal adds the amount fields stored on this row,
 * while the FromParcelas getters and getParcelasAgrupadas recompute them from parcelaTributos. The
 * static of factory fills only the key, and every other field is set afterwards.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.dividaativa.LivroRegistroParcelaDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "triblivroregistro")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class LivroRegistro implements EloEntity<LivroRegistroId>, Serializable {

    @EmbeddedId
    private LivroRegistroId id;

    @NotNull(message = "Tipo Cadastro é obrigatório")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro Geral é obrigatório")
    @Column(name = "cadastroGeral")
    private Long cadastroGeralId;

    /**
     * The association is read through formulas over the row's tipoCadastro and cadastroGeral
     * columns; the values written to those columns are the two Long fields above, not this object.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral"))
    })
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    @NotNull(message = "Obrigatório o número da folha para o Registro")
    private Long numeroFolha;

    @NotNull(message = "Obrigatório o número de inscrição para o Registro")
    private Long numeroInscricao;
    private LocalDate dataInscricao;

    private Long sequenciaFolha;

    @Length(max = 150)
    private String nomeContribuinte;

    /**
     * Amounts start at zero so getValorTotal can add them on a freshly built instance without a
     * null operand.
     */
    private BigDecimal valorOriginal = BigDecimal.ZERO;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    @Length(max = 1000)
    private String metodologiaCalculo;

    @Column(name = "fundamentolegal")
    private Long fundamentoLegalIdAto;

    /**
     * Joins this row's pessoacontribuinte column to the pessoa column of Pessoa.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoacontribuinte", referencedColumnName = "pessoa")
    @JsonIgnore
    @MetaModelIgnore
    private Pessoa pessoa;

    /**
     * The child side owns the link through its embedded id; with orphanRemoval, taking a row out
     * of this list deletes it on flush, and saving or removing this entry cascades to every child.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "id.livroRegistro")
    @JsonIgnore
    private List<LivroParcelaTributo> parcelaTributos = new ArrayList<>();

    // Groups the installments by key and sums the values of each group, sorted by exercise, debt and installment
    public List<LivroRegistroParcelaDTO> getParcelasAgrupadas() {
        // The grouping key is the DTO built without values, so installments whose DTOs compare
        // equal under that DTO's equality fall into one group.
        Map<LivroRegistroParcelaDTO, List<LivroParcelaTributo>> itensDetalhesAgrupados = parcelaTributos.stream()
                .collect(Collectors.groupingBy(LivroRegistroParcelaDTO::ofWithoutValues));

        var itens = new ArrayList<LivroRegistroParcelaDTO>();

        // groupingBy never yields an empty group, so each reduce below runs its lambda at least
        // once and the total is always set.
        itensDetalhesAgrupados.forEach((loteCdaItemAgrupadoDTO, loteCdaItemDetalhes) -> {
            itens.add(
                    loteCdaItemDetalhes.stream()
                            .map(LivroRegistroParcelaDTO::of)
                            .reduce(loteCdaItemAgrupadoDTO, (item, acumulator) -> {
                                // The first lambda parameter is the running result, starting as
                                // the group key; the second is each installment's DTO. Running
                                // sums are added into the current DTO, which becomes the new
                                // running result, so each group ends as its last installment's DTO
                                // carrying the sums.
                                acumulator.setValorOriginal(acumulator.getValorOriginal().add(item.getValorOriginal()));
                                acumulator.setValorJuros(acumulator.getValorJuros().add(item.getValorJuros()));
                                acumulator.setValorMulta(acumulator.getValorMulta().add(item.getValorMulta()));
                                acumulator.setValorCorrecao(acumulator.getValorCorrecao().add(item.getValorCorrecao()));
                                // Example, if the key DTO holds zeros: installments with original
                                // 100 and 50 and interest 10 and 5 end with original 150, interest
                                // 15, and a total of 165 plus correction and fine.
                                acumulator.setValorTotal(
                                        acumulator.getValorOriginal()
                                                .add(acumulator.getValorCorrecao())
                                                .add(acumulator.getValorJuros())
                                                .add(acumulator.getValorMulta())
                                );
                                return acumulator;
                            })
            );
        });

        // The map gives no order, so results are sorted by exercise, debt, sub-debt and
        // installment to make the output stable.
        return itens.stream()
                .sorted(Comparator
                        .comparing(LivroRegistroParcelaDTO::getExercicio)
                        .thenComparing(LivroRegistroParcelaDTO::getDivida)
                        .thenComparing(LivroRegistroParcelaDTO::getSubDivida)
                        .thenComparing(LivroRegistroParcelaDTO::getParcela)
                )
                .collect(Collectors.toList());
    }

    /**
     * Adds the stored principal, interest, fine and correction; valorOriginal is not part of this
     * total.
     */
    public BigDecimal getValorTotal() {
        return valorPrincipal.add(valorJuros).add(valorMulta).add(valorCorrecao);
    }

    @JsonIgnore
    public BigDecimal getValorPrincipalFromParcelas() {
        // An empty installment list sums to ZERO, as do the other FromParcelas getters.
        return getParcelaTributos().stream().map(LivroParcelaTributo::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorOriginalFromParcelas() {
        return getParcelaTributos().stream().map(LivroParcelaTributo::getValorOriginal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorJurosFromParcelas() {
        return getParcelaTributos().stream().map(LivroParcelaTributo::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorMultaFromParcelas() {
        return getParcelaTributos().stream().map(LivroParcelaTributo::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorCorrecaoFromParcelas() {
        return getParcelaTributos().stream().map(LivroParcelaTributo::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public Long getLivro() {
        // Returns null rather than throwing when the id, its book or that book's id is missing;
        // getExercicioLivro below follows the same chain.
        return Optional.ofNullable(id)
                .map(LivroRegistroId::getLivro)
                .map(Livro::getId)
                .map(LivroId::getLivro)
                .orElse(null);
    }

    @JsonIgnore
    public Long getExercicioLivro() {
        return Optional.ofNullable(id)
                .map(LivroRegistroId::getLivro)
                .map(Livro::getId)
                .map(LivroId::getExercicio)
                .orElse(null);
    }

    /**
     * Requires a book whose id is set, since its entidade, exercicio and livro parts are read
     * directly to build the key.
     */
    public static LivroRegistro of(Livro livro, Long sequencia) {
        final var livroRegistro = new LivroRegistro();
        livroRegistro.setId(LivroRegistroId.of(livro.getId().getEntidade(), livro.getId().getExercicio(), livro.getId().getLivro(), sequencia));

        return livroRegistro;
    }

}
