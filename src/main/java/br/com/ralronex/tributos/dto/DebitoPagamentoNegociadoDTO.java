/*
 * Carries the amounts of one negotiated debt payment and merges several of them into one. The
 * first add call stores a snapshot of this object in tributosAgrupados, then a snapshot of the
 * added object, before handing off to the inherited merge. The list then drives the new-debt total
 * and gets its own copies on clone, while the two percentage getters divide by the inherited
 * total.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoPagamentoNegociadoDTO extends CalculaAcrescimoBaseDTO implements Cloneable {

    /**
     * Starts at zero rather than null, so the partial-payment ratio can divide it before anything
     * is abated.
     */
    private BigDecimal valorAbatido = BigDecimal.ZERO;
    private BigDecimal valorRestante;
    private BigDecimal valorRestanteComAcrescimos;
    private StatusPagamentoNegociado status;
    private Long idDebitoParcelaReceita;
    private BigDecimal valorNovoDebito;
    private List<AgrupamentoTributosDTO> tributosAgrupados = new ArrayList<>();

    @Override
    public <T extends CalculaAcrescimoBaseDTO> T add(T dto) {
        // primeiro adiciona o proprio objeto
        if(tributosAgrupados.isEmpty()) {
            tributosAgrupados.add(this.getBuild(this));
        }

        // depois adiciona o objeto recebido
        if (dto instanceof DebitoPagamentoNegociadoDTO) {
            tributosAgrupados.add(this.getBuild((DebitoPagamentoNegociadoDTO) dto));
        }

        return super.internalAdd(dto);
    }

    /**
     * Copies the principal, correction, interest and fine amounts, their discounts and the tax
     * into a new group entry.
     */
    private AgrupamentoTributosDTO getBuild(DebitoPagamentoNegociadoDTO dto) {
        return AgrupamentoTributosDTO.builder()
            .idDebitoParcelaTributo(dto.getIdDebitoParcelaReceita())
            .valorPrincipal(dto.getValorPrincipal())
            .valorDescontoPrincipal(dto.getValorDescontoPrincipal())
            .valorCorrecao(dto.getValorCorrecao())
            .valorDescontoCorrecao(dto.getValorDescontoCorrecao())
            .valorJuros(dto.getValorJuros())
            .valorDescontoJuros(dto.getValorDescontoJuros())
            .valorMulta(dto.getValorMulta())
            .valorDescontoMulta(dto.getValorDescontoMulta())
            .valorDescontoJurosFinan(dto.getValorDescontoJurosFinan())
            .tributo(dto.getTributo())
            .build();
    }

    @Override
    public DebitoPagamentoNegociadoDTO clone()  {
        try {
            // super.clone copies fields shallowly, so the copy shares the original list until the
            // step below swaps it.
            DebitoPagamentoNegociadoDTO clone = (DebitoPagamentoNegociadoDTO) super.clone();
            // Builds a new list of cloned groups, so changes to the copy's groups leave the
            // original's untouched.
            List<AgrupamentoTributosDTO> tributosAgrupadosClone =
            clone.getTributosAgrupados().stream()
                .map(element -> element.clone())
                .collect(Collectors.toList());
            clone.setTributosAgrupados(tributosAgrupadosClone);
            return clone;
        } catch (Exception ex) {
            throw new EloValidationException("Não foi possível clonar o DebitoPagamentoNegociadoDTO");
        }
    }

    public BigDecimal getTotalNovoDebito() {
        // With no groups, returns the field, which may be null; otherwise it sums each group's
        // value, counting null as zero, e.g. 10.00, null and 5.50 give 15.50.
        return tributosAgrupados.isEmpty() ?
            valorNovoDebito :
            tributosAgrupados
                .stream()
                .map(agrupamentoTributosDTO ->
                    Optional
                        .ofNullable(agrupamentoTributosDTO.getValorNovoDebito())
                        .orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getPercentualPrincipal() {
        // compareTo treats 0.00 as zero, avoiding division by zero; e.g. principal 80 over total
        // 200 gives 0.4000000000 (scale 10, HALF_EVEN).
        return getValorTotal().compareTo(BigDecimal.ZERO) == 0
            ? BigDecimal.ZERO
            : getValorPrincipal().divide(getValorTotal(), 10, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getPercentualBaixaParcial() {
        // A fully paid status counts as 100%, whatever the abated amount is.
        if (StatusPagamentoNegociado.TOTAL.equals(getStatus())) {
            return BigDecimal.ONE;
        }
        // Same zero guard; e.g. 50 abated of 200 gives 0.2500000000.
        return getValorTotal().compareTo(BigDecimal.ZERO) == 0
            ? BigDecimal.ZERO
            : getValorAbatido().divide(getValorTotal(), 10, RoundingMode.HALF_EVEN);
    }
}
