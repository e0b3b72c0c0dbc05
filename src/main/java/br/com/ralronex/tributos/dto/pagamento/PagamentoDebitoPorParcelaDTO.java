/*
 * Turns one PagamentoDebito into a flat per-parcel payment view by copying the seven identifiers
 * from its id's DebitoParcelaTributo. It can also copy the monetary amounts. fromWithoutValue
 * copies only the identifiers, so every amount stays at its ZERO default. of copies identifiers
 * and amounts and folds the overpaid amount into valorPago. getValorAcrescimos then sums from
 * whatever the fields hold, whichever factory or setter filled them.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.PagamentoDebito;

import java.math.BigDecimal;

import static java.math.BigDecimal.ZERO;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PagamentoDebitoPorParcelaDTO {

    private Long idDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicioDebito;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    /**
     * Amounts start at ZERO so a DTO built by fromWithoutValue can be summed without null checks;
     * a setter called with null still replaces this default.
     */
    private BigDecimal valorPrincipal = ZERO;
    private BigDecimal valorCorrecao = ZERO;
    private BigDecimal valorJuros = ZERO;
    private BigDecimal valorMulta = ZERO;
    private BigDecimal valorDesconto = ZERO;
    private BigDecimal valorCalculado = ZERO;
    private BigDecimal valorPago = ZERO;
    private BigDecimal valorDevolvido  = ZERO;
    private BigDecimal valorAcerto = ZERO;
    private BigDecimal valorPgtoNegociado = ZERO;

    /**
     * Each identifier is read through getId().getDebitoParcelaTributo(), so a PagamentoDebito
     * without an id or parcel key fails here with a NullPointerException.
     */
    public static PagamentoDebitoPorParcelaDTO fromWithoutValue(PagamentoDebito pagamentoDebito) {
        PagamentoDebitoPorParcelaDTO pagamentoPorParcelaDTO = new PagamentoDebitoPorParcelaDTO();
        pagamentoPorParcelaDTO.setIdDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getIdDebito());
        pagamentoPorParcelaDTO.setTipoCadastro(pagamentoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
        pagamentoPorParcelaDTO.setCadastroGeral(pagamentoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
        pagamentoPorParcelaDTO.setExercicioDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getExercicio());
        pagamentoPorParcelaDTO.setDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getDivida());
        pagamentoPorParcelaDTO.setSubDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getSubDivida());
        pagamentoPorParcelaDTO.setParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getParcela());

        return pagamentoPorParcelaDTO;
    }

    /**
     * Amounts are copied as returned by the entity, so a null entity amount overwrites the ZERO
     * default and getValorAcrescimos would then fail.
     */
    public static PagamentoDebitoPorParcelaDTO of(PagamentoDebito pagamentoDebito){
        PagamentoDebitoPorParcelaDTO dto = new PagamentoDebitoPorParcelaDTO();
        dto.setIdDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getIdDebito());
        dto.setTipoCadastro(pagamentoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
        dto.setCadastroGeral(pagamentoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
        dto.setExercicioDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getExercicio());
        dto.setDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getParcela());
        dto.setValorPrincipal(pagamentoDebito.getValorPrincipal());
        dto.setValorCorrecao(pagamentoDebito.getValorCorrecao());
        dto.setValorJuros(pagamentoDebito.getValorJuros());
        dto.setValorMulta(pagamentoDebito.getValorMulta());
        dto.setValorDesconto(pagamentoDebito.getValorDesconto());
        dto.setValorCalculado(pagamentoDebito.getValorCalculado());
        // The regular and overpaid amounts are merged, e.g. 100.00 paid plus 5.00 overpaid gives
        // 105.00; both getters must return non-null because BigDecimal.add rejects null.
        dto.setValorPago(pagamentoDebito.getValorPago().add(pagamentoDebito.getValorPagoMaior()));
        dto.setValorDevolvido(pagamentoDebito.getValorDevolvido());
        dto.setValorAcerto(pagamentoDebito.getValorAcerto());
        dto.setValorPgtoNegociado(pagamentoDebito.getValorPgtoNegociado());
        return dto;
    }

    /**
     * Surcharges are interest plus fine plus monetary correction, e.g. juros 2.00, multa 1.00,
     * correcao 3.00 gives 6.00; principal and discount are left out.
     */
    public BigDecimal getValorAcrescimos(){
        return this.valorJuros.add(this.valorMulta).add(this.valorCorrecao);
    }
}
