/*
 * Describes a request to print boletos or a carnê for installment plans, with bean validation
 * requiring at least one plan in parcelamentos. Two factories fill it from different sources. One
 * takes a single Parcelamento and its open installments, deriving the count and the due-date
 * window from those installments. The other takes a generated carnê, copying its plans, payment
 * form, window and taxpayer fields.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.ImpressaoCarneParcelamentoDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request to print the boletos (or the carnê) of one or more installment plans: the plans, the payment form,
 * the due-date window and how many installments, plus the cadastro or taxpayer they are printed for.
 */
@Data
@NoArgsConstructor
public class ImpressaoBoletoParcelamentoDTO {

    private Long entidade;

    @NotEmpty(message = "Não foi informado parcelamento.")
    private List<ParcelamentoPassivelQuitacaoDTO> parcelamentos = new ArrayList<>();

    private Long formaPagamento;

    private Long codigoModeloBoletoSemRegistro;

    private LocalDate vencimentoInicial;

    private LocalDate vencimentoFinal;

    private Integer quantidadeParcelas;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private LocalDate dataParcelamento;

    private Boolean porContribuinte;

    private Long contribuinte;

    /**
     * The print request of every open installment of one plan.
     */
    public static ImpressaoBoletoParcelamentoDTO of(Parcelamento parcelamento, ParamParcelamento paramParcelamento,
                                                    List<ParcelamentoDebitoParcelasDTO> parcelas, FormaPagamento formaPagamento) {
        ImpressaoBoletoParcelamentoDTO dto = new ImpressaoBoletoParcelamentoDTO();
        dto.setEntidade(parcelamento.getEntidade());
        dto.getParcelamentos().add(ParcelamentoPassivelQuitacaoDTO.of(parcelamento.getId()));
        Optional.ofNullable(formaPagamento).ifPresent(forma -> dto.setFormaPagamento(forma.getId()));
        // The count is the size of the given list. An empty list gives zero and leaves both window
        // ends null, since min and max then find nothing.
        dto.setQuantidadeParcelas(parcelas.size());
        // The window runs from the earliest to the latest due date of the given installments. With
        // installments due in March, January and February, vencimentoInicial is the January date
        // and vencimentoFinal the March date.
        parcelas.stream().map(ParcelamentoDebitoParcelasDTO::getDataVencimento).min(Comparator.naturalOrder())
                .ifPresent(dto::setVencimentoInicial);
        parcelas.stream().map(ParcelamentoDebitoParcelasDTO::getDataVencimento).max(Comparator.naturalOrder())
                .ifPresent(dto::setVencimentoFinal);
        Optional.ofNullable(parcelamento.getCadastroGeral()).ifPresent(cadastro -> {
            // tipoCadastro stores the code of the cadastro's type (getValue()), not the type
            // object.
            dto.setTipoCadastro(cadastro.getTipoCadastro().getValue());
            dto.setCadastroGeral(cadastro.getCadastroGeral());
        });
        dto.setDataParcelamento(parcelamento.getDataParcelamento());
        dto.setPorContribuinte(parcelamento.getPorContribuinte());
        Optional.ofNullable(parcelamento.getPessoa()).ifPresent(pessoa -> dto.setContribuinte(pessoa.getId()));
        return dto;
    }

    /**
     * The print request of a carnê generated for one or more plans (its installment range and window).
     */
    public static ImpressaoBoletoParcelamentoDTO of(ImpressaoCarneParcelamentoDTO impressaoCarne) {
        ImpressaoBoletoParcelamentoDTO dto = new ImpressaoBoletoParcelamentoDTO();
        ParcelamentoCarne carne = impressaoCarne.getParcelamentoCarne();
        // Without a ParcelamentoCarne, the plans, payment form, window and taxpayer fields stay
        // unset, and parcelamentos stays the empty list.
        if (carne != null) {
            dto.setParcelamentos(carne.getParcelamentos().stream()
                    .map(ParcelamentoPassivelQuitacaoDTO::of)
                    .collect(Collectors.toList()));
            dto.setFormaPagamento(carne.getFormaPagamento());
            dto.setVencimentoInicial(carne.getVencimentoInicial());
            dto.setVencimentoFinal(carne.getVencimentoFinal());
            dto.setPorContribuinte(carne.getPorContribuinte());
            dto.setContribuinte(carne.getContribuinte());
        }
        // The count is copied only when both the first and the last installment numbers are set;
        // otherwise quantidadeParcelas stays null.
        if (impressaoCarne.getParcelaInicial() != null && impressaoCarne.getParcelaFinal() != null) {
            dto.setQuantidadeParcelas(impressaoCarne.getQuantidadeParcelas());
        }
        return dto;
    }

}
