/*
 * Moves a debt's payment-method settings between the DividaFormaPagamento entity and a flat form:
 * of reads the entity and flattens nested objects into their codes and values, and toEntity builds
 * a new entity from the fields. The two are not symmetric: of never fills formaPagamentoEntity,
 * which toEntity uses for the relation, and tipoFormaPagamento and correcaoVencimentoBloqueto are
 * not written back.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class DividaFormaPagamentoDTO {

    private Long entidade;
    private Long exercicio;
    private Long divida;
    private Long formaPagamento;
    private String tipoFormaPagamento;
    private LocalDate vencimento;
    private Long validade;
    private Boolean disponivelWeb;
    private FormaPagamento formaPagamentoEntity;
    private Boolean correcaoVencimentoBloqueto;
    private List<DividaFormaPagamentoTributo> formasPagamentoTributo = new ArrayList<>();

    public static final DividaFormaPagamentoDTO of(DividaFormaPagamento dividaFormaPagamento){
        final DividaFormaPagamentoDTO dto = new DividaFormaPagamentoDTO();

        // Each field is copied only when present, so a null source value leaves the DTO field at
        // its default null.
        Optional.ofNullable(dividaFormaPagamento.getEntidade())
                .ifPresent(dto::setEntidade);

        Optional.ofNullable(dividaFormaPagamento.getExercicio())
                .ifPresent(dto::setExercicio);

        // The nested divida supplies both the debt code and the correcaoVencimentoBloqueto flag;
        // when it is absent, both stay null.
        Optional.ofNullable(dividaFormaPagamento.getDivida())
                .ifPresent(divida -> {
                    dto.setDivida(divida.getDivida());
                    dto.setCorrecaoVencimentoBloqueto(divida.getCorrecaoVencimentoBloqueto());
                });

        Optional.ofNullable(dividaFormaPagamento.getFormaPagamento())
                .ifPresent(formaPagamento -> dto.setFormaPagamento(formaPagamento.getId()));

        Optional.ofNullable(dividaFormaPagamento.getVencimento())
                .ifPresent(dto::setVencimento);

        Optional.ofNullable(dividaFormaPagamento.getValidade())
                .ifPresent(dto::setValidade);

        Optional.ofNullable(dividaFormaPagamento.getDisponivelWeb())
                .ifPresent(dto::setDisponivelWeb);

        // Walks entity, type, value; if any step yields null, including a null type or value,
        // tipoFormaPagamento stays null.
        Optional.ofNullable(dividaFormaPagamento.getFormaPagamento())
                .map(FormaPagamento::getTipoFormaPagamento)
                .map(tipoFormaPagamento -> tipoFormaPagamento.getValue())
                .ifPresent(dto::setTipoFormaPagamento);

        // Copies the tributo entries into the DTO's own list rather than sharing the entity's
        // list; a null source list makes addAll throw NullPointerException.
        dto.formasPagamentoTributo.addAll(dividaFormaPagamento.getFormasPagamentoTributo());

        return dto;
    }

    public DividaFormaPagamento toEntity(){
        DividaFormaPagamento dividaFormaPagamento = new DividaFormaPagamento();

        // The entity's id is filled from the formaPagamento code, not from a separate id field.
        dividaFormaPagamento.setId(getFormaPagamento());
        dividaFormaPagamento.setEntidade(getEntidade());
        dividaFormaPagamento.setExercicio(getExercicio());
        dividaFormaPagamento.setGuiaRecolhimento(getDivida());
        dividaFormaPagamento.setVencimento(getVencimento());
        dividaFormaPagamento.setDisponivelWeb(getDisponivelWeb());
        dividaFormaPagamento.setFormaPagamento(formaPagamentoEntity);
        dividaFormaPagamento.setValidade(getValidade());
        // Passes the DTO's list itself, so later changes to either object's list show in the
        // other.
        dividaFormaPagamento.setFormasPagamentoTributo(formasPagamentoTributo);

        return dividaFormaPagamento;
    }

}
