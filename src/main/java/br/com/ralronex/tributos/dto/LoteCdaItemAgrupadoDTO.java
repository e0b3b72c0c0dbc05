/*
 * Represents one tax installment, keyed by exercicio, divida, subDivida and parcela, with four
 * BigDecimal amounts whose sum getValorTotal reports. The factories build it from a
 * LoteCdaItemDetalhe, either copying the amounts or leaving them at zero. Because equality uses
 * only the key, details of the same installment compare equal and can share one map entry.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = {"exercicio", "divida", "subDivida", "parcela"})
public class LoteCdaItemAgrupadoDTO {
    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    // Zero defaults let getValorTotal add safely on objects built by the no-arg constructor or
    // ofWithoutValues.
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    // Adds base, interest, fine and correction, so 100 + 2 + 10 + 3 gives 115. A null amount makes
    // BigDecimal.add throw NullPointerException.
    public BigDecimal getValorTotal() {
        return this.valor.add(this.valorJuros).add(this.valorMulta).add(this.valorCorrecao);
    }

    // Copies amounts as given, so a null amount in the detail replaces the zero default.
    public static LoteCdaItemAgrupadoDTO of(LoteCdaItemDetalhe loteCdaItemDetalhe) {
        LoteCdaItemAgrupadoDTO loteCdaItemAgrupadoDTO = new LoteCdaItemAgrupadoDTO();
        loteCdaItemAgrupadoDTO.setExercicio(loteCdaItemDetalhe.getParcelaTributo().getExercicio());
        loteCdaItemAgrupadoDTO.setDivida(loteCdaItemDetalhe.getParcelaTributo().getDivida());
        loteCdaItemAgrupadoDTO.setSubDivida(loteCdaItemDetalhe.getParcelaTributo().getSubDivida());
        loteCdaItemAgrupadoDTO.setParcela(loteCdaItemDetalhe.getParcelaTributo().getParcela());
        loteCdaItemAgrupadoDTO.setValor(loteCdaItemDetalhe.getValor());
        loteCdaItemAgrupadoDTO.setValorJuros(loteCdaItemDetalhe.getValorJuros());
        loteCdaItemAgrupadoDTO.setValorMulta(loteCdaItemDetalhe.getValorMulta());
        loteCdaItemAgrupadoDTO.setValorCorrecao(loteCdaItemDetalhe.getValorCorrecao());
        return loteCdaItemAgrupadoDTO;
    }

    // Copies only the key and keeps all four amounts at zero, which gives an empty entry for the
    // same installment.
    public static LoteCdaItemAgrupadoDTO ofWithoutValues(LoteCdaItemDetalhe loteCdaItemDetalhe) {
        LoteCdaItemAgrupadoDTO loteCdaItemAgrupadoDTO = new LoteCdaItemAgrupadoDTO();
        loteCdaItemAgrupadoDTO.setExercicio(loteCdaItemDetalhe.getParcelaTributo().getExercicio());
        loteCdaItemAgrupadoDTO.setDivida(loteCdaItemDetalhe.getParcelaTributo().getDivida());
        loteCdaItemAgrupadoDTO.setSubDivida(loteCdaItemDetalhe.getParcelaTributo().getSubDivida());
        loteCdaItemAgrupadoDTO.setParcela(loteCdaItemDetalhe.getParcelaTributo().getParcela());
        return loteCdaItemAgrupadoDTO;
    }
}
