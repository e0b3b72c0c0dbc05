/*
 * Carries a request to cancel debt installments: entity and exercise, cancellation date, reason,
 * legal situation, deduction type, and either selected installments or filters. toEntity copies
 * the header fields into a new CancelamentoDebito keyed by entity and exercise. It does not copy
 * the installment list, filters or email fields. Two static factories build the form from other
 * flows: a contencioso ruling, with a generated reason text, and a negotiated payment, which
 * yields one partially settled installment. In both factories the deduction type is taken from the
 * deduction reason, but only when that reason is non-null.
 */
package br.com.ralronex.tributos.dto.cancelamento;

import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DadosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.params.DebitoFilterParams;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors used throughout this class. Both factories start from the
 * no-argument constructor and then fill the fields with setters.
 */
@Data
@NoArgsConstructor
public class CancelamentoParcelasFormDTO {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    private String usuario;

    @NotNull
    private LocalDate dataCancelamento;

    private String motivo;

    @NotNull
    private MotivoDeducao motivoCancelamento;

    /**
     * The contencioso factory never sets this field, so that form keeps a null legal situation
     * unless a caller sets it later.
     */
    @NotNull
    private Long situacaoLegal;

    private Long idProcesso;

    private Long exercicioProcesso;

    @NotNull
    private TipoDeducao tipoDeducao;

    /**
     * Defaults to false rather than null, so toEntity passes false whenever the caller never sets
     * this field.
     */
    private Boolean porTributo = false;

    private Boolean todosSelecionados = false;

    private DebitoFilterParams filtros;

    /**
     * Starts as an empty mutable list, so the negotiated-payment factory can add to it directly
     * without a null check.
     */
    private List<CancelamentoDebitoParcelaDTO> parcelas = new ArrayList<>();

    private Boolean enviarEmail;

    private String mensagemEmail;

    private String processoSei;

    public CancelamentoDebito toEntity() {
        CancelamentoDebito cancelamentoDebito = new CancelamentoDebito();
        CancelamentoDebitoPk pk = new CancelamentoDebitoPk();
        pk.setEntidade(this.getEntidade());
        pk.setExercicio(this.getExercicio());
        cancelamentoDebito.setId(pk);
        // The inclusion date is the day toEntity runs. It is independent of dataCancelamento,
        // which comes from the form.
        cancelamentoDebito.setDataInclusao(LocalDate.now());
        cancelamentoDebito.setDataCancelamento(this.getDataCancelamento());
        cancelamentoDebito.setSituacaoLegal(this.getSituacaoLegal());
        cancelamentoDebito.setIdProcesso(this.getIdProcesso());
        cancelamentoDebito.setExercicioProcesso(this.getExercicioProcesso());
        cancelamentoDebito.setMotivoCancelamento(this.getMotivoCancelamento());
        cancelamentoDebito.setMotivo(this.getMotivo());
        cancelamentoDebito.setUsuario(this.getUsuario());
        cancelamentoDebito.setTipoDeducao(this.getTipoDeducao());
        cancelamentoDebito.setPorTributo(this.getPorTributo());
        cancelamentoDebito.setProcessoSei(this.getProcessoSei());

        return cancelamentoDebito;
    }

    public static CancelamentoParcelasFormDTO from(ContenciosoDebitosExararDTO dto) {
        CancelamentoParcelasFormDTO cancelamentoDebitosDTO = new CancelamentoParcelasFormDTO();
        cancelamentoDebitosDTO.setDataCancelamento(dto.getDataCancelamento());
        cancelamentoDebitosDTO.setEntidade(dto.getEntidade());
        cancelamentoDebitosDTO.setExercicio(dto.getExercicio());
        cancelamentoDebitosDTO.setUsuario(dto.getUsuario());
        cancelamentoDebitosDTO.setMotivoCancelamento(dto.getMotivoDeducao());
        // When the deduction reason is null, tipoDeducao stays null, and validation of this form
        // would then fail its @NotNull rule.
        Optional.ofNullable(dto.getMotivoDeducao())
                .map(MotivoDeducao::getTipoDeducao)
                .ifPresent(cancelamentoDebitosDTO::setTipoDeducao);
        // For contencioso 15 in exercise 2023 this gives "Exarado no Contencioso 15 / 2023". The
        // second number is the same exercise set above.
        cancelamentoDebitosDTO.setMotivo(String.format("Exarado no Contencioso %d / %d", dto.getContenciosoId(), dto.getExercicio()));
        return cancelamentoDebitosDTO;
    }

    public static CancelamentoParcelasFormDTO from(DadosPagamentoNegociadoDTO dadosPagamento,
                                                   DebitoPagamentoNegociadoDTO debitoParcial,
                                                   PagamentoNegociado pagamentoNegociado) {
        CancelamentoParcelasFormDTO cancelamentoParcelasFormDTO = new CancelamentoParcelasFormDTO();
        cancelamentoParcelasFormDTO.setEntidade(debitoParcial.getEntidade());
        cancelamentoParcelasFormDTO.setExercicio(debitoParcial.getExercicio());
        cancelamentoParcelasFormDTO.setUsuario(dadosPagamento.getUsuario());
        // Cancellation date is always today in this flow, not a date supplied by the caller.
        cancelamentoParcelasFormDTO.setDataCancelamento(LocalDate.now());
        cancelamentoParcelasFormDTO.setMotivoCancelamento(dadosPagamento.getMotivo());
        // Converts the debit's legal situation to Long. A null legal situation throws
        // NullPointerException here.
        cancelamentoParcelasFormDTO.setSituacaoLegal(debitoParcial.getSituacaoLegal().longValue());
        Optional.ofNullable(dadosPagamento.getMotivo())
                .ifPresent(motivo -> cancelamentoParcelasFormDTO.setTipoDeducao(motivo.getTipoDeducao()));

        // The single installment is identified by the debit's entity and exercise plus its
        // registry, debt, sub-debt and installment numbers.
        CancelamentoDebitoParcelaDTO debitoParcelaDTO = new CancelamentoDebitoParcelaDTO();
        debitoParcelaDTO.setIdDebito(debitoParcial.getIdDebito());
        debitoParcelaDTO.setEntidade(debitoParcial.getEntidade());
        debitoParcelaDTO.setExercicio(debitoParcial.getExercicio());
        debitoParcelaDTO.setTipoCadastro(debitoParcial.getTipoCadastro());
        debitoParcelaDTO.setCadastroGeral(debitoParcial.getCadastroGeral());
        debitoParcelaDTO.setDivida(debitoParcial.getDivida());
        debitoParcelaDTO.setSubDivida(debitoParcial.getSubDivida());
        debitoParcelaDTO.setParcela(debitoParcial.getParcela());
        // Records which negotiated payment caused the cancellation. With payment id 42, the text
        // ends in "número 42".
        debitoParcelaDTO.setObservacao(String.format("Parcela parcialmente baixada durante o pagamento negociado n\u00famero %s", pagamentoNegociado.getId()));
        // Exactly one installment is added. The free-text motivo is not set in this flow, so
        // toEntity will copy a null motivo.
        cancelamentoParcelasFormDTO.getParcelas().add(debitoParcelaDTO);
        return cancelamentoParcelasFormDTO;
    }
}
