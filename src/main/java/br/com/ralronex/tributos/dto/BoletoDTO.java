/*
 * Holds one bloqueto's keys, type, payer, dates, status flags and monetary parts as a flat object
 * built by copying from the domain entity. The amounts are kept non-null so that getValorTotal can
 * combine them without checks.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;

@Data@NoArgsConstructor
public class BoletoDTO {

    /**
     * These four keys are checked only when bean validation runs on the object; from copies them
     * unchanged.
     */
    @NotNull private Long id;
    @NotNull private Long entidade;
    @NotNull private Long exercicioBoleto;
    @NotNull private Long boleto;
    private String nossoNumero;

    private TipoBloqueto tipoBoleto;
    private Long idPessoa;
    private String nome;
    private LocalDate dataEmissao;
    private LocalDate dataVencimento;
    private LocalDate dataLimitePagamento;
    /**
     * The flag defaults apply only to the no-argument constructor; from overwrites both with the
     * entity's values, nulls included.
     */
    private Boolean pago = Boolean.FALSE;
    private Boolean cancelado = Boolean.FALSE;
    private String codigoBarras;
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorHonorario = BigDecimal.ZERO;

    /**
     * The bloqueto argument must not be null. Each null amount becomes ZERO, while idPessoa and
     * nome stay null when the entity has no pessoa.
     */
    public static BoletoDTO from(Bloqueto bloqueto) {
        final var dto = new BoletoDTO();
        dto.setId(bloqueto.getId());
        dto.setEntidade(bloqueto.getEntidade());
        dto.setExercicioBoleto(bloqueto.getExercicioBloqueto());
        dto.setBoleto(bloqueto.getBloqueto());
        dto.setNossoNumero(bloqueto.getNossoNumero());
        dto.setTipoBoleto(bloqueto.getTipoBloqueto());

        dto.setValorPrincipal(ofNullable(bloqueto.getValorPrincipal()).orElse(BigDecimal.ZERO));
        dto.setValorJuros(ofNullable(bloqueto.getValorJuros()).orElse(BigDecimal.ZERO));
        dto.setValorMulta(ofNullable(bloqueto.getValorMulta()).orElse(BigDecimal.ZERO));
        dto.setValorCorrecao(ofNullable(bloqueto.getValorCorrecao()).orElse(BigDecimal.ZERO));
        dto.setValorDesconto(ofNullable(bloqueto.getValorDesconto()).orElse(BigDecimal.ZERO));

        // Guards the two nested reads, which would throw if pessoa were absent.
        if (nonNull(bloqueto.getPessoa())) {
            dto.setIdPessoa(bloqueto.getPessoa().getId());
            dto.setNome(bloqueto.getPessoa().getNome());
        }
        dto.setDataEmissao(bloqueto.getDataEmissao());
        dto.setDataVencimento(bloqueto.getDataVencimento());
        dto.setPago(bloqueto.getPago());
        dto.setCancelado(bloqueto.getCancelado());

        dto.setValorHonorario(ofNullable(bloqueto.getValorHonorario()).orElse(BigDecimal.ZERO));

        return dto;
    }

    /**
     * Adds every charge and subtracts the discount. For example, 100 + 2 + 1 + 0.5 + 10 − 5 gives
     * 108.5. A null amount here, such as one passed to a setter, would throw.
     */
    public BigDecimal getValorTotal() {
        return valorPrincipal
                .add(valorJuros)
                .add(valorMulta)
                .add(valorCorrecao)
                .add(valorHonorario)
                .subtract(valorDesconto);
    }
}
