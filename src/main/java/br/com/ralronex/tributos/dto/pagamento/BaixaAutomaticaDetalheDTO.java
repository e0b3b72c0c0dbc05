/*
 * Flattens one BaixaAutomaticaDetalhe entity into a mutable bean of plain values: the parts of its
 * composite key, its situation code and description, the ids of linked records, and the flags of
 * its message type. The static of factory holds all the logic. It copies scalar fields straight
 * across and reads nested objects only after a null check, so a missing association leaves its DTO
 * fields null instead of failing. Each call builds a new instance, and no state is shared between
 * calls.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field below, and the
 * no-argument constructor that of relies on.
 */
@Data
@NoArgsConstructor
public class BaixaAutomaticaDetalheDTO {

    private Long entidade;
    private Long exercicio;
    private Long lote;
    private Long sequenciaArquivo;
    private String situacao;
    private String descricaoSituacao;
    private String nossoNumero;
    private LocalDate dataVencimento;
    private LocalDate dataPagamento;
    private Long exercicioPagamento;
    private Long pagamento;
    private Long exercicioCredito;
    private Long creditoContribuinte;
    private Long idPagamentoCredito;
    private Long exercicioBoleto;
    private Long boleto;
    private Long idBoleto;
    /**
     * Holds only the id of the linked message type; the description and the four permite flags
     * below are copied from that same object.
     */
    private Long tipoMensagem;
    private String descricaoTipoMensagem;
    private Boolean permiteConcederDesconto;
    private Boolean permiteCorrecaoNossoNumero;
    private String mensagem;
    private BigDecimal valor;
    private BigDecimal valorPago;
    private String usuarioAlteracao;
    private Boolean alterado;
    private LocalDate dataAlteracao;
    private Boolean descontoConcedido;
    private Boolean creditoConcedido;
    private LocalDate dataDesconto;
    private Long motivoDeducao;
    private String descricaoMotivoDeducao;
    private String nossoNumeroAntigo;
    private Boolean permiteConcederCredito;
    private Boolean permitePagoAMenor;
    private Boolean autorizadoPagoAMenor;
    private LocalDate dataAutorizacaoPagoAMenor;
    private String usuarioAutorizacaoPagoAMenor;
    private String usuarioDesconto;
    private BigDecimal valorPagoAMaior;
    private Long tipoArquivo;
    private BigDecimal valorDisponivelParaCredito;

    /**
     * Copies the entity field by field into a new DTO. The argument, its id and its situacao must
     * be non-null, because they are dereferenced without checks and a null throws
     * NullPointerException. Every other association is optional.
     */
    public static BaixaAutomaticaDetalheDTO of(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        BaixaAutomaticaDetalheDTO dto = new BaixaAutomaticaDetalheDTO();

        // The four key parts are copied separately, so a caller can rebuild the entity's composite
        // id from entidade, exercicio, lote and sequenciaArquivo.
        dto.setEntidade(baixaAutomaticaDetalhe.getId().getEntidade());
        dto.setExercicio(baixaAutomaticaDetalhe.getId().getExercicio());
        dto.setLote(baixaAutomaticaDetalhe.getId().getLote());
        dto.setSequenciaArquivo(baixaAutomaticaDetalhe.getId().getSequenciaArquivo());
        // The raw value and its readable description are both taken from the same situacao object,
        // so the two always describe the same state.
        dto.setSituacao(baixaAutomaticaDetalhe.getSituacao().getValue());
        dto.setDescricaoSituacao(baixaAutomaticaDetalhe.getSituacao().getDescricao());
        dto.setNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
        dto.setDataVencimento(baixaAutomaticaDetalhe.getDataVencimento());
        dto.setDataPagamento(baixaAutomaticaDetalhe.getDataPagamento());
        dto.setMensagem(baixaAutomaticaDetalhe.getMensagem());
        dto.setAlterado(baixaAutomaticaDetalhe.getAlterado());
        dto.setDataAlteracao(baixaAutomaticaDetalhe.getDataAlteracao());
        dto.setDescontoConcedido(baixaAutomaticaDetalhe.getDescontoConcedido());
        dto.setCreditoConcedido(baixaAutomaticaDetalhe.getCreditoConcedido());
        dto.setDataDesconto(baixaAutomaticaDetalhe.getDataDesconto());
        dto.setNossoNumeroAntigo(baixaAutomaticaDetalhe.getNossoNumeroAntigo());
        dto.setUsuarioAlteracao(baixaAutomaticaDetalhe.getUsuarioAlteracao());
        dto.setAutorizadoPagoAMenor(baixaAutomaticaDetalhe.getAutorizadoPagoAMenor());
        dto.setDataAutorizacaoPagoAMenor(baixaAutomaticaDetalhe.getDataAutorizacaoPagoAMenor());
        dto.setUsuarioAutorizacaoPagoAMenor(baixaAutomaticaDetalhe.getUsuarioAutorizacaoPagoAMenor());
        dto.setUsuarioDesconto(baixaAutomaticaDetalhe.getUsuarioDesconto());
        dto.setValorPagoAMaior(baixaAutomaticaDetalhe.getValorPagoAMaior());
        // When there is no message type, tipoMensagem, its description and all four permission
        // flags stay null rather than false.
        if (Objects.nonNull(baixaAutomaticaDetalhe.getTipoMensagem())) {
            dto.setTipoMensagem(baixaAutomaticaDetalhe.getTipoMensagem().getId());
            dto.setDescricaoTipoMensagem(baixaAutomaticaDetalhe.getTipoMensagem().getDescricao());
            dto.setPermiteConcederDesconto(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteConcederDesconto());
            dto.setPermiteCorrecaoNossoNumero(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteCorrecaoNossoNumero());
            dto.setPermiteConcederCredito(baixaAutomaticaDetalhe.getTipoMensagem().getPermiteConcederCredito());
            dto.setPermitePagoAMenor(baixaAutomaticaDetalhe.getTipoMensagem().getPermitePagoAMenor());
        }
        if (Objects.nonNull(baixaAutomaticaDetalhe.getMotivoDeducao())) {
            dto.setMotivoDeducao(baixaAutomaticaDetalhe.getMotivoDeducao().getId());
            dto.setDescricaoMotivoDeducao(baixaAutomaticaDetalhe.getMotivoDeducao().getDescricao());
        }
        // Only the two key fields of the linked pagamento are exposed. For example, a payment
        // whose id holds exercicioPagamento 2023 and pagamento 15 gives exercicioPagamento 2023
        // and pagamento 15 here.
        if (Objects.nonNull(baixaAutomaticaDetalhe.getPagamento())) {
            dto.setExercicioPagamento(baixaAutomaticaDetalhe.getPagamento().getId().getExercicioPagamento());
            dto.setPagamento(baixaAutomaticaDetalhe.getPagamento().getId().getPagamento());
        }
        if (Objects.nonNull(baixaAutomaticaDetalhe.getCreditoContribuinte())) {
            dto.setExercicioCredito(baixaAutomaticaDetalhe.getCreditoContribuinte().getId().getExercicio());
            dto.setCreditoContribuinte(baixaAutomaticaDetalhe.getCreditoContribuinte().getId().getCreditoContribuinte());
        }
        if (Objects.nonNull(baixaAutomaticaDetalhe.getPagamentoCredito())) {
            dto.setIdPagamentoCredito(baixaAutomaticaDetalhe.getPagamentoCredito().getId());
        }
        // Three values are taken from the boleto: its year, its number and its surrogate id. The
        // year and number come from getters named with Bloqueto.
        if (Objects.nonNull(baixaAutomaticaDetalhe.getBoleto())) {
            dto.setExercicioBoleto(baixaAutomaticaDetalhe.getBoleto().getExercicioBloqueto());
            dto.setBoleto(baixaAutomaticaDetalhe.getBoleto().getBloqueto());
            dto.setIdBoleto(baixaAutomaticaDetalhe.getBoleto().getId());
        }
        // A null available amount leaves valorDisponivelParaCredito null.
        if (Objects.nonNull(baixaAutomaticaDetalhe.getValorDisponivelParaCredito())) {
            dto.setValorDisponivelParaCredito(baixaAutomaticaDetalhe.getValorDisponivelParaCredito());
        }
        dto.setValor(baixaAutomaticaDetalhe.getValor());
        dto.setValorPago(baixaAutomaticaDetalhe.getValorPago());
        // This chain yields a code only if pagamentoLote, its tipoArquivo and that object's codigo
        // are all non-null. A null at any step skips the setter and leaves tipoArquivo null.
        Optional.ofNullable(baixaAutomaticaDetalhe.getPagamentoLote()).map(PagamentoLote::getTipoArquivo)
                .map(TipoArquivoRetornoPagamento::getCodigo).ifPresent(dto::setTipoArquivo);

        return dto;

    }

}
