/*
 * Holds one manually entered tax line of a debit, with amounts that default to zero. It can be
 * built from a tax entry of a debit-generation request or from a request-type item, and toEntity
 * turns it into a DebitoTributo entity. A discount becomes both a principal discount and an
 * exemption record only when it is positive.
 */
package br.com.ralronex.tributos.dto;

import static java.math.BigDecimal.ZERO;

import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.dto.debito.DebitoTributoDTO;

import java.math.BigDecimal;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DebitoManualTributoDTO {
    private Long ordem;

    private String tributo;

    @NotNull(message = "O valor do tributo é obrigatório")
    private BigDecimal valorTributo = ZERO;

    @NotNull(message = "O valor da renuncia é obrigatório")
    private BigDecimal valorRenuncia = ZERO;

    @NotNull(message = "O valor da base de cálculo é obrigatório")
    private BigDecimal valorBaseCalculo = ZERO;

    private BigDecimal valorDesconto = ZERO;

    public static final DebitoTributo toEntity(DebitoManualTributoDTO tributoDTO) {
        var tributo = new DebitoTributo();
        var id = new DebitoTributoId();
        id.setTributo(tributoDTO.getTributo());
        tributo.setId(id);
        tributo.setOrdem(tributoDTO.getOrdem());
        tributo.setValorBaseCalculo(tributoDTO.getValorBaseCalculo());
        tributo.setValorRenuncia(tributoDTO.getValorRenuncia());
        tributo.setValorTributo(tributoDTO.getValorTributo());

        // Applies a discount only when it is non-null and strictly above zero: 0 or -5 adds
        // nothing, while 10 sets the principal discount to 10 and adds one exemption of 10.
        if (Objects.nonNull(tributoDTO.getValorDesconto()) &&
                ZERO.compareTo(tributoDTO.getValorDesconto()) < 0) {
            tributo.setValorDescontoPrincipal(tributoDTO.getValorDesconto());
            // Runs after the amounts are copied, so the exemption is built from a fully populated
            // entity.
            tributo.getIsencoes().add(DebitoTributoIsencao.from(tributo, tributoDTO.getValorDesconto()));
        }
        return tributo;
    }


    /**
     * Copies the tax code, principal and base from the tax entry, but takes the discount from the
     * request's exemption value; ordem stays null and valorRenuncia stays zero.
     */
    public static DebitoManualTributoDTO from(DebitoTributoDTO tributo, GerarDebitoRequestDTO debito) {
        DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
        debitoManualTributoDTO.setTributo(tributo.getTributo());
        debitoManualTributoDTO.setValorTributo(tributo.getValorPrincipal());
        debitoManualTributoDTO.setValorDesconto(debito.getValorIsencao());
        debitoManualTributoDTO.setValorBaseCalculo(tributo.getValorBaseCalculo());
        return debitoManualTributoDTO;
    }
    /**
     * Uses the item's unit value as both the tax amount and the calculation base, with no
     * discount.
     */
    public static DebitoManualTributoDTO from(TipoRequerimentoItem item) {
        var dto = new DebitoManualTributoDTO();
        dto.setTributo(item.getTributo());
        dto.setValorTributo(item.getValorUnitario());
        dto.setValorDesconto(BigDecimal.ZERO);
        dto.setValorBaseCalculo(item.getValorUnitario());
        return dto;
    }
}
