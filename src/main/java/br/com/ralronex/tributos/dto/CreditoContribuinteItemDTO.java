/*
 * Builds a flat, mutable transfer object from one credit item. The static factory copies seven
 * identifying keys from the object returned by getDebitoParcelaTributo() and the monetary amounts
 * from the item itself, so callers can read every field without walking the association. Lombok's
 * @Data supplies the setters the factory calls.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CreditoContribuinteItemDTO {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private String tributo;

    /**
     * Amounts start at BigDecimal.ZERO so an instance made with the no-arg constructor reports
     * zero instead of null; from() overwrites them with whatever the source getters return, null
     * included.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorLancado = BigDecimal.ZERO;
    /**
     * from() never assigns valorPago, so on converted instances it keeps this zero initializer.
     */
    private BigDecimal valorPago = BigDecimal.ZERO;
    private BigDecimal valorDevolvido = BigDecimal.ZERO;
    private BigDecimal valorEstornado = BigDecimal.ZERO;
    

    /**
     * Both the item and its getDebitoParcelaTributo() result must be non-null; otherwise the first
     * access throws NullPointerException.
     */
    public static CreditoContribuinteItemDTO from(final CreditoContribuinteItem creditoContribuinteItem) {
        var creditoContribuinteItemDTO = new CreditoContribuinteItemDTO();
        creditoContribuinteItemDTO.setTipoCadastro(creditoContribuinteItem.getDebitoParcelaTributo().getTipoCadastro());
        creditoContribuinteItemDTO.setCadastroGeral(creditoContribuinteItem.getDebitoParcelaTributo().getCadastroGeral());
        creditoContribuinteItemDTO.setExercicio(creditoContribuinteItem.getDebitoParcelaTributo().getExercicio());
        creditoContribuinteItemDTO.setDivida(creditoContribuinteItem.getDebitoParcelaTributo().getDivida());
        creditoContribuinteItemDTO.setSubDivida(creditoContribuinteItem.getDebitoParcelaTributo().getSubDivida());
        creditoContribuinteItemDTO.setParcela(creditoContribuinteItem.getDebitoParcelaTributo().getParcela());
        creditoContribuinteItemDTO.setTributo(creditoContribuinteItem.getDebitoParcelaTributo().getTributo());
        // BigDecimal is immutable, so sharing the item's instances here cannot let changes made
        // through the DTO alter the item's amounts.
        creditoContribuinteItemDTO.setValorPrincipal(creditoContribuinteItem.getValorPrincipal());
        creditoContribuinteItemDTO.setValorCorrecao(creditoContribuinteItem.getValorCorrecao());
        creditoContribuinteItemDTO.setValorJuros(creditoContribuinteItem.getValorJuros());
        creditoContribuinteItemDTO.setValorMulta(creditoContribuinteItem.getValorMulta());
        creditoContribuinteItemDTO.setValorDesconto(creditoContribuinteItem.getValorDesconto());
        creditoContribuinteItemDTO.setValorLancado(creditoContribuinteItem.getValorLancado());
        creditoContribuinteItemDTO.setValorDevolvido(creditoContribuinteItem.getValorDevolvido());
        creditoContribuinteItemDTO.setValorEstornado(creditoContribuinteItem.getValorEstornado());
        return creditoContribuinteItemDTO;
    }
}
