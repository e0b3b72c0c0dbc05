/*
 * Carries one installment tributo between the cancellation screens and the cancellation entities.
 * The from overloads read a DebitoParcelaTributo directly or through a CancelamentoDebitoItem,
 * whose recorded value and situation then override the tributo's; toEntity builds the item back
 * for a given cancellation. getItensCanceladosByDebitos collects rows per debt, and
 * equalsCancelamentoDebitoItem pairs a row with an existing item, preferring the database id over
 * the natural key.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One installment tributo (DebitoParcelaTributo) chosen for cancellation or for the reversal of a cancellation:
 * its key, the value cancelled, its legal situation and the reversal data.
 */
@Data
@NoArgsConstructor
public class CancelamentoDebitoTributoDTO {

    /**
     * Id of the DebitoParcelaTributo.
     */
    private Long id;

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long parcela;

    private String tributo;

    /**
     * Starts at zero so a row built without a value carries zero, not null, into toEntity.
     */
    private BigDecimal valorCancelamento = BigDecimal.ZERO;

    private SituacaoLegal situacaoLegal;

    /**
     * Ids of the installment tributos grouped in this row (filled by the open-installments query).
     */
    private List<Long> iddebitoparcelareceitas;

    /**
     * Starts false; isSelected also treats null as not selected.
     */
    private Boolean selecionado = Boolean.FALSE;

    private String observacao;

    private Long idProcesso;

    private Long exercicioProcesso;

    private LocalDate dataEstorno;

    public static CancelamentoDebitoTributoDTO from(DebitoParcelaTributo tributo) {
        CancelamentoDebitoTributoDTO dto = new CancelamentoDebitoTributoDTO();
        dto.setId(tributo.getId());
        dto.setIdDebito(tributo.getIdDebito());
        dto.setEntidade(tributo.getEntidade());
        dto.setExercicio(tributo.getExercicio());
        dto.setTipoCadastro(tributo.getTipoCadastro());
        dto.setCadastroGeral(tributo.getCadastroGeral());
        dto.setDivida(tributo.getDivida());
        dto.setSubDivida(tributo.getSubDivida());
        dto.setParcela(tributo.getParcela());
        dto.setTributo(tributo.getTributo());
        // The whole tributo value is offered as the amount to cancel; from(CancelamentoDebitoItem)
        // replaces it with the value actually recorded.
        dto.setValorCancelamento(tributo.getValor());
        // The situation comes from the installment when one is loaded; otherwise it stays null.
        Optional.ofNullable(tributo.getDebitoParcela()).ifPresent(parcela -> dto.setSituacaoLegal(parcela.getSituacaoLegal()));
        return dto;
    }

    /**
     * The tributo of a cancellation item, with the value and legal situation recorded in the item.
     */
    public static CancelamentoDebitoTributoDTO from(CancelamentoDebitoItem item) {
        // item.getId() must be non-null here, whereas equalsCancelamentoDebitoItem guards against
        // a null key.
        CancelamentoDebitoTributoDTO dto = from(item.getId().getDebitoParcelaTributo());
        dto.setValorCancelamento(item.getValor());
        dto.setSituacaoLegal(item.getSituacaoLegal());
        dto.setObservacao(item.getObservacao());
        dto.setIdProcesso(item.getIdProcesso());
        dto.setExercicioProcesso(item.getExercicioProcesso());
        dto.setDataEstorno(item.getDataEstorno());
        return dto;
    }

    /**
     * Groups the items by the debt they belong to.
     */
    public static Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> getItensCanceladosByDebitos(List<CancelamentoDebitoTributoDTO> itens) {
        // The key has the debt's fields but neither parcela nor tributo, so every installment and
        // tributo of one debt lands in one list; rows for parcelas 1 and 2 of the same divida and
        // subDivida give one entry with two items. Grouping relies on the equals and hashCode of
        // DebitoIdDTO.
        return itens.stream().collect(Collectors.groupingBy(item -> DebitoIdDTO.of(item.getIdDebito(), item.getEntidade(),
                item.getExercicio(), item.getTipoCadastro(), item.getCadastroGeral(), item.getDivida(), item.getSubDivida())));
    }

    /**
     * Hidden from JSON so only selecionado is serialized, not an extra selected property derived
     * from this getter.
     */
    @JsonIgnore
    public boolean isSelected() {
        return Boolean.TRUE.equals(selecionado);
    }

    /**
     * True when the cancellation item refers to this installment tributo.
     */
    public boolean equalsCancelamentoDebitoItem(CancelamentoDebitoItem item) {
        DebitoParcelaTributo tributoItem = Optional.ofNullable(item.getId()).map(CancelamentoDebitoItemPk::getDebitoParcelaTributo).orElse(null);
        if (Objects.isNull(tributoItem)) {
            return false;
        }
        // When both ids are set they decide alone; the natural-key fields are then not compared
        // even if they differ.
        if (Objects.nonNull(this.id) && Objects.nonNull(tributoItem.getId())) {
            return this.id.equals(tributoItem.getId());
        }
        // Fallback for rows without an id: the installment key and the tributo code must all
        // match, with null equal to null.
        return Objects.equals(entidade, tributoItem.getEntidade()) && Objects.equals(exercicio, tributoItem.getExercicio())
                && Objects.equals(tipoCadastro, tributoItem.getTipoCadastro()) && Objects.equals(cadastroGeral, tributoItem.getCadastroGeral())
                && Objects.equals(divida, tributoItem.getDivida()) && Objects.equals(subDivida, tributoItem.getSubDivida())
                && Objects.equals(parcela, tributoItem.getParcela()) && Objects.equals(tributo, tributoItem.getTributo());
    }

    /**
     * The cancellation item of this tributo in the given cancellation.
     */
    public CancelamentoDebitoItem toEntity(CancelamentoDebito cancelamentoDebito, DebitoParcelaTributo debitoParcelaTributo) {
        CancelamentoDebitoItemPk pk = new CancelamentoDebitoItemPk();
        pk.setCancelamentoDebito(cancelamentoDebito);
        pk.setDebitoParcelaTributo(debitoParcelaTributo);
        CancelamentoDebitoItem item = new CancelamentoDebitoItem();
        item.setId(pk);
        item.setValor(this.valorCancelamento);
        // The row's situation wins; if it is null the installment's current situation is used, and
        // null if no installment is loaded.
        item.setSituacaoLegal(Optional.ofNullable(this.situacaoLegal)
                .orElseGet(() -> Optional.ofNullable(debitoParcelaTributo.getDebitoParcela()).map(p -> p.getSituacaoLegal()).orElse(null)));
        item.setObservacao(this.observacao);
        item.setIdProcesso(this.idProcesso);
        item.setExercicioProcesso(this.exercicioProcesso);
        return item;
    }

    /**
     * A debt tributo carrying only the key of this tributo (to look the stored one up).
     */
    public DebitoTributo toEntityDebitoTributo() {
        // Only the key is set; DebitoTributoId has no parcela, so every installment of the same
        // tributo maps to the same key.
        DebitoTributo debitoTributo = new DebitoTributo();
        debitoTributo.setId(DebitoTributoId.builder()
                .entidade(entidade)
                .exercicio(exercicio)
                .tipoCadastro(tipoCadastro)
                .cadastroGeral(cadastroGeral)
                .divida(divida)
                .subDivida(subDivida)
                .tributo(tributo)
                .build());
        return debitoTributo;
    }

}
