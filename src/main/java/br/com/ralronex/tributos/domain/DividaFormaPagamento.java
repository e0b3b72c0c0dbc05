/*
 * JPA entity for one payment option of a debt, identified by entidade, exercicio and
 * guiaRecolhimento, with due date, boleto models, discount reason and web availability. It owns
 * two child lists, installment ranges and per-tributo discount rows, both joined on the four
 * columns entidade, exercicio, guiarecolhimento and formapagamento. setRelationsKeys copies this
 * entity's key values into every child so the join columns match, which means it must run after
 * entidade, exercicio, guiaRecolhimento, formaPagamento and divida are set.
 * validaFormaPagamentoWeb rejects a web-visible single-payment option whose due date has passed,
 * and the two existe methods match tributo codes.
 */
package br.com.ralronex.tributos.domain;

import static br.com.ralronex.tributos.domain.TipoFormaPagamento.COTA_UNICA;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.service.exception.DividaFormaPagamentoException;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;

@Entity
@Table(name = "tribguiarecolhimentoformapag")
@Getter
@Setter
@EqualsAndHashCode(of = "id", callSuper = false)
public class DividaFormaPagamento implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBGUIARECOLHIMENTOFORMAPAG")
    private Long id;

    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;

    @NotNull(message = "Exercicio é obrigatório")
    private Long exercicio;

    /**
     * Debt number copied into each installment by setRelationsKeys; the tributo rows take theirs
     * from divida.getDivida() instead.
     */
    @NotNull(message = "Dívida é obrigatória")
    private Long guiaRecolhimento;

    private LocalDate vencimento;

    private Long validade;

    @ManyToOne
    @JoinColumn(name = "modelobloqueto")
    @IgnoreSizeOf
    private ModeloBoleto modeloBoleto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modbloqprotesto")
    @IgnoreSizeOf
    private ModeloBoleto modBloqProtesto;

    private LocalDate limiteEmissao;

    @ManyToOne
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    @IgnoreSizeOf
    private MotivoDeducao motivoDeducao;

    private Boolean disponivelWeb;

    /**
     * Must be set before setRelationsKeys or existeDividaFormaPagamentoTributoDividaTributo run,
     * since both read through it.
     */
    @NotNull
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "TRIBGUIARECOLHIMENTO_IDKEY")
    @IgnoreSizeOf
    private Divida divida;

    @NotNull(message = "Forma de pagamento é obrigatória")
    @ManyToOne
    @JoinColumn(name = "formaPagamento")
    @IgnoreSizeOf
    private FormaPagamento formaPagamento;

    /**
     * BooleanToStringConverter stores this flag in a string column rather than a boolean one.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean utilizaVencimentoMenorParcela;

    /**
     * No cascade is declared, so these rows are neither saved nor deleted with this entity, and
     * updatable = false keeps the shared key columns from being rewritten through this
     * association.
     */
    @OneToMany
    @IgnoreSizeOf
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", updatable = false),
            @JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento", updatable = false)
    })
    private List<DividaFormaPagamentoTributo> formasPagamentoTributo = new ArrayList<>();

    /**
     * CascadeType.ALL with orphanRemoval means removing an installment from this list deletes its
     * row when the parent is saved.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", updatable = false),
            @JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento", updatable = false)
    })
    @IgnoreSizeOf
    @JsonIgnoreProperties("dividaFormaPagamento")
    private List<DividaFormaPagamentoParcela> parcelas = new ArrayList<>();

    /**
     * Throws only when all three hold: disponivelWeb is true, the type is COTA_UNICA and
     * vencimento is strictly before today, so a vencimento of today passes and one of yesterday
     * throws. Short-circuiting means vencimento may be null when the option isn't web-visible, but
     * disponivelWeb itself must be non-null to unbox.
     */
    public void validaFormaPagamentoWeb(){
        if(getDisponivelWeb() && COTA_UNICA.equals(getFormaPagamento().getTipoFormaPagamento()) && getVencimento().compareTo(LocalDate.now()) < 0){
            throw DividaFormaPagamentoException.vencimentoAnteriorAtual(getFormaPagamento().getId());
        }
    }

    /**
     * Installments receive the payment option id as a plain Long, while tributo rows get the
     * values written into their embedded key, leaving the tributo code unchanged; only the tributo
     * list is null-checked.
     */
    public void setRelationsKeys(){
        getParcelas().stream().forEach(parcela -> {
            parcela.setEntidade(entidade);
            parcela.setExercicio(exercicio);
            parcela.setFormaPagamento(formaPagamento.getId());
            parcela.setGuiaRecolhimento(guiaRecolhimento);
        });

        if(Objects.nonNull(getFormasPagamentoTributo())){
            getFormasPagamentoTributo().forEach(tributo -> {
                tributo.getId().setEntidade(getEntidade());
                tributo.getId().setExercicio(getExercicio());
                tributo.getId().setDivida(getDivida().getDivida());
                tributo.getId().setFormaPagamento(getFormaPagamento().getId());
            });
        }
    }

    /**
     * Matches on the tributo code string; an empty list or a null argument gives false.
     */
    public Boolean existeTributoDividaFormaPagamentoTributo(String tributo){
        return getFormasPagamentoTributo()
                .stream()
                .anyMatch(formaPagamentoTributo -> formaPagamentoTributo.getTributo().getTributo().equals(tributo));
    }

    /**
     * True when the given row's tributo code is among the tributos of this option's debt,
     * comparing codes, not entities.
     */
    public Boolean existeDividaFormaPagamentoTributoDividaTributo(DividaFormaPagamentoTributo dividaFormaPagamentoTributo){
        return getDivida().getTributos().stream().anyMatch(tributo -> tributo.getTributo().getTributo().equals(dividaFormaPagamentoTributo.getTributo().getTributo()));
    }

}
