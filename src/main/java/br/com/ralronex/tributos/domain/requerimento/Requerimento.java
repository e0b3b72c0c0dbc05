/*
 * Persists a tax request (requerimento) with an embedded composite key, links to the requesting
 * person, the request type, a general registry entry and an optional bill, and owns three child
 * collections: observations, items and installments. Children are attached through cascade-all
 * with orphan removal, so they are saved with the request and removing one from its list deletes
 * its row. The total of the items drives installment values: addParcela copies getValorTotalItens
 * into each new installment. The id must be set before addObservacoes or addParcela runs, since
 * the children build their own keys from it.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoRequerimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Table(
        name = "tribrequerimento",
        uniqueConstraints = @UniqueConstraint(
                name = "uq_tribreq_idempotencykey",
                columnNames = "idempotencykey"
        )
)
@Entity
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class Requerimento implements EloEntity<RequerimentoId> {

    @EmbeddedId
    @EqualsAndHashCode.Include
    @ToString.Include
    private RequerimentoId id;

    @ManyToOne
    @JoinColumn(name = "pessoa")
    private Pessoa pessoa;

    @ManyToOne
    @JoinColumn(name = "tiporequerimento")
    @JsonIgnoreProperties("divida")
    private TipoRequerimento tipoRequerimento;

    private LocalDate dataRequerimento;

    private LocalDate data;

    /**
     * The registry link uses a two-column key, tipoCadastro plus cadastroGeral, both held as
     * columns on this table.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
    })
    @JsonIgnoreProperties({
            "proprietarios", "cmcResponsavel", "cadastroGeralIsencoes", "cadastroImobiliarioAvaliacoes",
            "cadastroImobiliarioSegmentos", "cadastroImobiliarioTestadas", "boletinsImobiliarioTerreno",
            "imobiliarioTestadasGenericas"
    })
    private CadastroGeral cadastroGeral;

    private Long idProcesso;

    private Long exercicioProcesso;

    private String usuario;

    private Long exercicioDebito;

    /**
     * The field is named divida but is stored in the guiarecolhimento column.
     */
    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;

    private Long numeroParcelas;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    /**
     * The unique constraint uq_tribreq_idempotencykey makes the database reject a second request
     * carrying the same key; null keys are not covered by this check in most databases.
     */
    @Column(name = "idempotencykey")
    private UUID idempotencyKey;

    /**
     * Removing an observation from this list deletes its row on flush because of orphanRemoval.
     */
    @JsonIgnoreProperties("requerimento")
    @OneToMany(mappedBy = "requerimento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<RequerimentoObservacao> observacoes = new ArrayList<>();

    /**
     * Items are loaded ordered by descricao, so the list order follows the description and not the
     * insertion order.
     */
    @JsonIgnoreProperties("requerimento")
    @OneToMany(mappedBy = "requerimento", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("descricao")
    private List<RequerimentoItem> itens = new ArrayList<>();

    @JsonIgnoreProperties("requerimento")
    @OneToMany(mappedBy = "requerimento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<RequerimentoParcela> parcelas = new ArrayList<>();

    /**
     * The bill join reuses this table's entidade column through a formula, so only
     * exerciciobloqueto and bloqueto are columns owned by this mapping.
     */
    @ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(
                    column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exercicioBloqueto")
            ),
            @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
    })
    private Bloqueto boleto;

    /**
     * Sums each item's quantidade times valorUnitario, starting from zero, so an empty list gives
     * 0; items of 10 and 5.50 give 15.50.
     */
    public BigDecimal getValorTotalItens() {
        return itens.stream()
                .map(RequerimentoItem::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Adds up the stored value of each installment; an empty list gives 0.
     */
    public BigDecimal getValorTotalParcelas() {
        return parcelas.stream()
                .map(RequerimentoParcela::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Numbers the new observations from 1 within this call: a list of three strings yields
     * sequence values 1, 2 and 3, each paired with the request's id.
     */
    public void addObservacoes(List<String> observacoes) {
        AtomicLong sequenciaObservacao = new AtomicLong(1L);
        getObservacoes().addAll(observacoes.stream()
                .map(observacaoDto -> {
                    RequerimentoObservacao observacao = new RequerimentoObservacao();
                    observacao.setId(new RequerimentoObservacaoId(getId(), sequenciaObservacao.getAndIncrement()));
                    observacao.setObservacao(observacaoDto);
                    return observacao;
                })
                .collect(Collectors.toList())
        );
    }

    /**
     * Each installment receives the full items total at the time of the call, not a share of it;
     * with items totalling 100, two calls give two installments of 100 each and numeroParcelas
     * becomes 2.
     */
    public void addParcela(LocalDate dataVencimento) {
        RequerimentoParcelaId parcelaId = new RequerimentoParcelaId(getId());
        RequerimentoParcela parcela = new RequerimentoParcela();
        parcela.setId(parcelaId);
        parcela.setDataVencimento(dataVencimento);
        parcela.setValor(getValorTotalItens());
        getParcelas().add(parcela);

        // Keeps numeroParcelas equal to the current size of the installments list after every
        // addition.
        setNumeroParcelas((long) getParcelas().size());
    }

}
