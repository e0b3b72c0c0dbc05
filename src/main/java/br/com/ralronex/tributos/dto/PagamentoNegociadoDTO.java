/*
 * Builds a flat transfer object from a negotiated-payment entity so its fields, credits and debits
 * can be sent out without the entity graph. basicFrom copies scalar fields, the lot id of the
 * generated payment, the boleto and the credits; completeFrom calls basicFrom and then adds the
 * origin and new debit lists. The situacao text set from the cancellation value is what
 * isCancelado later compares, so the two must use the same description.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoCredito;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.enums.negociacaodebito.TipoNegociacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class PagamentoNegociadoDTO {

    private Long id;
    private LocalDate dataNegociacao;
    private String tipoCadastro;
    private String cadastroGeral;
    /**
     * Starts at zero, so a DTO whose entity has no negotiated value reports zero rather than null.
     */
    private BigDecimal valorNegociacao = BigDecimal.ZERO;
    private String situacao;
    private String observacao;
    private String nomeConvenio;
    private LocalDate dataCredito;
    private PagamentoLoteId lote;
    private String usuario;
    private List<PagamentoNegociadoDebitoDTO> debitosOrigem;
    private List<PagamentoNegociadoDebitoDTO> debitosNovos;
    private String usuarioCancelamento;
    private LocalDate dataCancelamento;
    private String motivoCancelamento;
    private Long motivoDesconto;
    private BoletoDTO boleto;
    private String processoSei;
    private String processoJudicial;
    private TipoNegociacao tipoNegociacao;
    private List<CreditoPagamentoNegociadoDTO> creditos;
    private Boolean acordoTotal;

    /**
     * Compares with the CANCELADO description text, so a null or differently worded situacao
     * yields false.
     */
    public boolean isCancelado() {
        return PagamentoNegociadoSituacaoEnum.CANCELADO.getDescricao().equals(this.situacao);
    }

    public static PagamentoNegociadoDTO basicFrom(PagamentoNegociado pagamento) {
        PagamentoNegociadoDTO dto = new PagamentoNegociadoDTO();
        // Each field is copied only when the entity value is non-null; otherwise the DTO keeps its
        // default, null or zero for valorNegociacao.
        Optional.ofNullable(pagamento.getId()).ifPresent(dto::setId);
        Optional.ofNullable(pagamento.getDataNegociacao()).ifPresent(dto::setDataNegociacao);
        Optional.ofNullable(pagamento.getTipoCadastrofiltro()).ifPresent(dto::setTipoCadastro);
        Optional.ofNullable(pagamento.getCadastroGeralfiltro()).ifPresent(dto::setCadastroGeral);
        Optional.ofNullable(pagamento.getValorNegociado()).ifPresent(dto::setValorNegociacao);
        // The cancellation value is turned into the description text through
        // PagamentoNegociadoSituacaoEnum::getDescricao, the same text isCancelado checks.
        Optional.ofNullable(pagamento.getCancelado()).map(PagamentoNegociadoSituacaoEnum::getDescricao).ifPresent(dto::setSituacao);
        Optional.ofNullable(pagamento.getObservacao()).ifPresent(dto::setObservacao);
        Optional.ofNullable(pagamento.getConvenio()).ifPresent(convenio -> dto.setNomeConvenio(convenio.getDescricao()));
        Optional.ofNullable(pagamento.getDataCredito()).ifPresent(dto::setDataCredito);
        Optional.ofNullable(pagamento.getUsuario()).ifPresent(dto::setUsuario);
        Optional.ofNullable(pagamento.getTipoNegociacao()).ifPresent(dto::setTipoNegociacao);
        Optional.ofNullable(pagamento.getProcessoSei()).ifPresent(dto::setProcessoSei);
        Optional.ofNullable(pagamento.getProcessoJudicial()).ifPresent(dto::setProcessoJudicial);
        // The lot id is set only when the generated payment, its lot and that lot's id are all
        // present; any missing link leaves lote null.
        Optional.ofNullable(pagamento.getPagamentoGerado())
                .map(Pagamento::getLote)
                .map(PagamentoLote::getId)
                .ifPresent(dto::setLote);
        Optional.ofNullable(pagamento.getUsuarioCancelamento()).ifPresent(dto::setUsuarioCancelamento);
        Optional.ofNullable(pagamento.getDataCancelamento()).ifPresent(dto::setDataCancelamento);
        Optional.ofNullable(pagamento.getMotivoCancelamento()).ifPresent(dto::setMotivoCancelamento);
        Optional.ofNullable(pagamento.getMotivoDesconto()).ifPresent(dto::setMotivoDesconto);
        Optional.ofNullable(pagamento.getBoletoGerado()).ifPresent(b -> dto.setBoleto(BoletoDTO.from(b)));
        Optional.ofNullable(pagamento.getAcordoTotal()).ifPresent(dto::setAcordoTotal);

        // Unlike the fields above, the credit collection is read without a null guard, and each
        // credit becomes one CreditoPagamentoNegociadoDTO in the same order.
        dto.setCreditos(
                pagamento.getCreditos().stream()
                        .map(PagamentoNegociadoDTO::mapCredito)
                        .toList()
        );
        return dto;
    }

    public static PagamentoNegociadoDTO completeFrom(PagamentoNegociado pagamento) {
        PagamentoNegociadoDTO dto = PagamentoNegociadoDTO.basicFrom(pagamento);
        // Origin debits must be filled first, because the new-debit mapping below reads
        // dto.getDebitosOrigem() to build each entry.
        dto.setDebitosOrigem(pagamento.getDebitosOrigem().stream()
                .map(PagamentoNegociadoDebitoDTO::from)
                .collect(Collectors.toList()));
        dto.setDebitosNovos(pagamento.getDebitosNovos().stream()
                .map(debitos -> PagamentoNegociadoDebitoDTO.from(debitos, dto.getDebitosOrigem()))
                .collect(Collectors.toList()));
        dto.setDebitosNovos(pagamento.getDebitosNovos().stream()
                .map(debitos -> PagamentoNegociadoDebitoDTO.from(debitos, dto.getDebitosOrigem()))
                .collect(Collectors.toList()));
        return dto;
    }

    /**
     * Carries the id of the linked pagamentoCredito, which must be non-null here, and exposes the
     * entity's saldoUtilizado under the name valorUtilizado.
     */
    private static CreditoPagamentoNegociadoDTO mapCredito(PagamentoNegociadoCredito entity) {
        return CreditoPagamentoNegociadoDTO.builder()
                .idPagamentoCredito(entity.getPagamentoCredito().getId())
                .saldoInicial(entity.getSaldoInicial())
                .valorUtilizado(entity.getSaldoUtilizado())
                .build();
    }
}
