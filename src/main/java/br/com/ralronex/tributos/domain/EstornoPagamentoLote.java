package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Entidade para estorno de pagamentos em lote
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBESTORNOPAGAMENTOLOTE")
public class EstornoPagamentoLote implements EloEntity<Long> {

    /**
     * Equality and hash code use only the id, so two unsaved lotes (both with a null id) compare
     * equal.
     */
    @Id
    @EloSequence(sequenceName = "S05ESTORNOPAGAMENTOLOTE")
    @Column(name = "idestornopagamentolote")
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private LocalDate dataInclusao;

    /**
     * Motivo pelo qual o lote foi estornado.
     */
    private String motivoEstorno;

    /**
     * Motivo pelo qual o lote foi reabilitado.
     */
    private String motivoReabilitacao;

    /**
     * Indica se o lote foi reabilitado.
     */
    private Boolean reabilitado = Boolean.FALSE;

    /**
     * Data em que ocorreu a reabilitação.
     */
    private LocalDate dataReabilitacao;


    /**
     * Usuário que estornou o lote de pagamentos.
     */
    private String usuario;

    /**
     * Informa se gera crédito ao contribuinte.
     */
    private Boolean geraCreditoContribuinte = Boolean.FALSE;

    private Long idProcesso;

    private Long exercicioProcesso;

    @ManyToOne
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDesconto;

    /**
     * The item's lote field owns the foreign key, so each added item must have its lote set to
     * this instance. Saving the lote cascades to the items, and removing an item from this list
     * deletes its row. Ignoring "lote" keeps JSON from cycling back into this lote.
     */
    @OneToMany(mappedBy = "lote", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonIgnoreProperties("lote")
    private List<EstornoPagamentoLoteItem> itens = new ArrayList<>();
    /**
     * The 20-character limit is checked by bean validation, not by the column mapping.
     */
    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;
}
