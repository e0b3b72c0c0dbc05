/*
 * Maps a tax debt cancellation record keyed by entidade, exercicio and id, holding its dates,
 * user, act, deduction type, reason, process references and flags. Its items are owned through the
 * list, so persisting or deleting the cancellation cascades to them. getSituacao turns the items'
 * reversal flags into a label.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Representa um cancelamento de débito
 *
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCANCELAMENTODEBITO")
public class CancelamentoDebito implements EloEntity<CancelamentoDebitoPk>, Serializable {

    @EmbeddedId
    private CancelamentoDebitoPk id;

    private LocalDate dataCancelamento;

    private LocalDate dataInclusao;

    @Length(max = 250)
    private String usuario;

    @ManyToOne
    @JoinColumnsOrFormulas({
            // The entidade half of the Ato join is a read-only formula over the entidade column
            // the key already maps, so only idato is written through this relation.
            @JoinColumnOrFormula(formula=@JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column=@JoinColumn(name="idato", referencedColumnName="idato"))
    })
    private Ato ato;

    @ManyToOne
    private TipoDeducao tipoDeducao;

    private Long situacaoLegal;

    private Long idProcesso;

    private Long exercicioProcesso;

    /**
     * Links the motivocancelamento column to the motivodesconto column of MotivoDeducao.
     */
    @ManyToOne
    @JoinColumn(name = "motivocancelamento", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoCancelamento;

    @Length(max = 1000)
    private String motivo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelamentoAutomatico = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean alterado = Boolean.FALSE;

    /**
     * Each item points back to this cancellation through its key, and the JSON ignore stops the
     * parent being serialised again inside each item. With orphan removal, dropping an item from
     * this list deletes its row. The list is ordered by debt installment.
     */
    @JsonIgnoreProperties("id.cancelamentoDebito")
    @OneToMany(mappedBy = "id.cancelamentoDebito", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id.debitoParcelaTributo")
    private List<CancelamentoDebitoItem> itens = new ArrayList<>();

    private Boolean porTributo;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    public String getSituacao() {
        // This check must come first because allMatch on an empty stream is true, so an empty
        // cancellation would otherwise be reported as fully reversed.
        if (itens.isEmpty()) {
            return "Sem Itens";
        }

        // Example: with items flagged true and false, allMatch is false and noneMatch is false, so
        // the result falls through to Parcial.
        Boolean estornado   = itens.stream().allMatch(CancelamentoDebitoItem::getEstornado);
        Boolean naoEstornado = itens.stream().noneMatch(CancelamentoDebitoItem::getEstornado);

        if (estornado) {
            return "Sim";
        }

        if (naoEstornado) {
            return "Não";
        }

        return "Parcial";
    }
}
