/*
 * Converts one credit movement entity into a flat DTO. It copies the movement's own fields, then
 * unpacks three optional links: the refund item, the new credit it generated and the paid boleto.
 * Each link is read through Optional, so a missing one leaves its DTO fields null. Unlike
 * PagamentoCreditoDTO.from, there is no null guard for the movement itself.
 */
package br.com.ralronex.tributos.dto.pagamentocredito;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;
import br.com.ralronex.tributos.enums.pagamentocredito.TipoMovimentacaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class PagamentoCreditoMovimentacaoDTO {

    private Long id;

    private Long idCredito;

    private LocalDate dataMovimentacao;

    private BigDecimal valorUtilizado;

    private BigDecimal valorBoleto;

    private String usuario;

    private Long idBoleto;

    private Long entidadeBoleto;

    private Long exercicioBoleto;

    private Long boleto;

    private Long idCadastro;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    private TipoMovimentacaoCredito tipoMovimentacao;

    private Long idNovoCredito;

    private Long devolucao;

    private Long devolucaoItem;

    public static PagamentoCreditoMovimentacaoDTO from(
            PagamentoCreditoMovimentacao pagamentoCreditoMovimentacao) {
        // The movement argument and its parent credit must both be non-null, since both are
        // dereferenced directly.
        PagamentoCreditoMovimentacaoDTO dto = new PagamentoCreditoMovimentacaoDTO();

        dto.setId(pagamentoCreditoMovimentacao.getId());
        dto.setIdCredito(pagamentoCreditoMovimentacao.getPagamentoCredito().getId());
        dto.setDataMovimentacao(pagamentoCreditoMovimentacao.getDataMovimentacao());
        dto.setValorUtilizado(pagamentoCreditoMovimentacao.getValorUtilizado());
        dto.setUsuario(pagamentoCreditoMovimentacao.getUsuario());
        dto.setTipoMovimentacao(pagamentoCreditoMovimentacao.getTipoMovimentacao());

        Optional.ofNullable(pagamentoCreditoMovimentacao.getDevolucaoCreditoItem())
                .ifPresent(devolucaoItem -> {
                    // The refund and item sequence come from the item's composite id, so that id
                    // and its refund must be present whenever the item is.
                    dto.setDevolucao(devolucaoItem.getId().getDevolucaoCredito().getId());
                    dto.setDevolucaoItem(devolucaoItem.getId().getSequenciaItem());
                });
        Optional.ofNullable(pagamentoCreditoMovimentacao.getNovoCredito()).ifPresent(
                novoCredito -> dto.setIdNovoCredito(novoCredito.getId()));
        // When a boleto is present, its cadastroGeral object must be non-null too; idCadastro
        // takes that object's id, while cadastroGeral and tipoCadastro take its own fields.
        Optional.ofNullable(pagamentoCreditoMovimentacao.getBoletoPago()).ifPresent(boleto -> {
            dto.setValorBoleto(boleto.getValorBloqueto());
            dto.setIdBoleto(boleto.getId());
            dto.setEntidadeBoleto(boleto.getEntidade());
            dto.setExercicioBoleto(boleto.getExercicioBloqueto());
            dto.setBoleto(boleto.getBloqueto());
            dto.setIdCadastro(boleto.getCadastroGeral().getId());
            dto.setCadastroGeral(boleto.getCadastroGeral().getCadastroGeral());
            dto.setTipoCadastro(boleto.getCadastroGeral().getTipoCadastro());
        });
        return dto;
    }
}
