/*
 * Identifies a debt installment, with Lombok-generated accessors. Each static factory fills a
 * different subset of fields from the debt, the installment entity or plain ids, and leaves the
 * rest null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitoParcelaDTO {

    private Long idDebito;
    private Long exercicio;
    private Long divida;
    private Long subdivida;
    private Long parcela;
    private Long idDebitoParcela;
    private BigDecimal valor;

    public DebitoParcelaDTO() {
    }

    /**
     * Conversor para boleto: somente débito e parcela
     */
    public static DebitoParcelaDTO convertBoleto(DebitoParcela debitoParcela, Long idDebito) {
        // Only the debt id and the installment number from the composite key are set.
        DebitoParcelaDTO dto = new DebitoParcelaDTO();
        dto.setIdDebito(idDebito);
        dto.setParcela(debitoParcela.getId().getParcela());
        return dto;
    }

    /**
     * Conversor para criar a partir da última parcela de um débito
     */
    public static DebitoParcelaDTO fromUltimaParcelaDebito(Debito debito) {
        DebitoParcelaDTO dto = new DebitoParcelaDTO();
        // The installment number comes from the debt's getNumeroParcela value.
        dto.setIdDebito(debito.getId());
        dto.setParcela(debito.getNumeroParcela());
        return dto;
    }

    /**
     * Cria a partir do id do débito e do número da parcela
     */
    public static DebitoParcelaDTO from(Long idDebito, Long parcela) {
        DebitoParcelaDTO dto = new DebitoParcelaDTO();
        dto.setIdDebito(idDebito);
        dto.setParcela(parcela);
        return dto;
    }

    /**
     * Retorna todos os dados da parcela
     */
    public static DebitoParcelaDTO from(DebitoParcela debitoParcela) {
        // Fills every field: year, debt, sub-debt and installment from the composite key, and the
        // amount from the calculated value.
        DebitoParcelaDTO dto = new DebitoParcelaDTO();
        dto.setIdDebito(debitoParcela.getDebito().getId());
        dto.setIdDebitoParcela(debitoParcela.getIdDebitoParcela());
        dto.setExercicio(debitoParcela.getId().getExercicio());
        dto.setDivida(debitoParcela.getId().getDivida());
        dto.setSubdivida(debitoParcela.getId().getSubDivida());
        dto.setParcela(debitoParcela.getId().getParcela());
        dto.setValor(debitoParcela.getValorCalculado());
        return dto;
    }
}
