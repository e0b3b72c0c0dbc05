/*
 * Carries one debt parcel of a register entry as a transfer object, built by one of two static
 * factories from a LivroParcelaTributo. Both factories copy exercicio, divida, subDivida and
 * parcela from the debit parcel key nested in the entity's id. Only of also copies the four
 * amounts and the reversal flag, and derives the total.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.tributos.domain.LivroParcelaTributo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class LivroRegistroParcelaDTO {

    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private BigDecimal valorOriginal = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    /**
     * Has no default, so it stays null when the object comes from ofWithoutValues.
     */
    private Boolean estornado;

    /**
     * Leaves all five amounts at ZERO and estornado null, so the result identifies the parcel
     * without carrying any values.
     */
    public static LivroRegistroParcelaDTO ofWithoutValues(LivroParcelaTributo parcelaTributo) {
        LivroRegistroParcelaDTO dto = new LivroRegistroParcelaDTO();
        dto.setExercicio(parcelaTributo.getId().getDebitoParcelaTributo().getExercicio());
        dto.setDivida(parcelaTributo.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(parcelaTributo.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(parcelaTributo.getId().getDebitoParcelaTributo().getParcela());
        return dto;
    }

    public static LivroRegistroParcelaDTO of(LivroParcelaTributo livroParcelaTributo) {
        LivroRegistroParcelaDTO dto = new LivroRegistroParcelaDTO();
        dto.setExercicio(livroParcelaTributo.getId().getDebitoParcelaTributo().getExercicio());
        dto.setDivida(livroParcelaTributo.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(livroParcelaTributo.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(livroParcelaTributo.getId().getDebitoParcelaTributo().getParcela());
        dto.setValorOriginal(livroParcelaTributo.getValorOriginal());
        dto.setValorCorrecao(livroParcelaTributo.getValorCorrecao());
        dto.setValorJuros(livroParcelaTributo.getValorJuros());
        dto.setValorMulta(livroParcelaTributo.getValorMulta());
        dto.setEstornado(livroParcelaTributo.getEstornado());
        // The total is the sum of the four components. For example, original 100.00, correction
        // 5.00, interest 2.00 and fine 10.00 give 117.00.
        dto.setValorTotal(livroParcelaTributo.getValorOriginal()
                .add(livroParcelaTributo.getValorCorrecao())
                .add(livroParcelaTributo.getValorJuros())
                .add(livroParcelaTributo.getValorMulta())
        );
        return dto;
    }
}
