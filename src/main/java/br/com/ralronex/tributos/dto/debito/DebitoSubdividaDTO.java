/*
 * Packs a Debito into a small builder-made DTO. The DTO carries the debt's id, its getSubDivida
 * value, installment count, launch date and total value.
 */
package br.com.ralronex.tributos.dto.debito;

import br.com.ralronex.tributos.domain.Debito;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DebitoSubdividaDTO {

    private Long idDebito;

    private Long subdivida;

    private Long numeroParcelas;

    private LocalDate dataLancamento;

    private BigDecimal valorDebito;

    /**
     * Calls getters on entity directly, so a null entity throws NullPointerException. Names differ
     * across the copy: getNumeroParcela feeds numeroParcelas, and getValorTotalDebito feeds
     * valorDebito.
     */
    public static DebitoSubdividaDTO from(Debito entity) {
        return DebitoSubdividaDTO.builder()
                .idDebito(entity.getId())
                .subdivida(entity.getSubDivida())
                .numeroParcelas(entity.getNumeroParcela())
                .dataLancamento(entity.getDataLancamento())
                .valorDebito(entity.getValorTotalDebito())
                .build();
    }
}
