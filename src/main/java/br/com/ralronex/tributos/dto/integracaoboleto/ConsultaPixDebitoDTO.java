/*
 * Carries one debt installment's keys, due date and amount breakdown for a Pix query, built from a
 * boleto debit by reusing BoletoDebitoParcelaDTO's conversion and copying its values field by
 * field.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.dto.BoletoDebitoParcelaDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates the getters and setters that from relies on, plus equals, hashCode and toString
 * over all fields.
 */
@Data
public class ConsultaPixDebitoDTO {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataVencimento;
    /**
     * Amounts start at zero, so an instance made with new and never filled reads zero rather than
     * null; from overwrites them with the source's values.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorAcrescimos = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;

    public static ConsultaPixDebitoDTO from(BoletoDebito boletoDebito) {
        // Any rule BoletoDebitoParcelaDTO.from applies to the boleto debit carries over here
        // unchanged.
        BoletoDebitoParcelaDTO source = BoletoDebitoParcelaDTO.from(boletoDebito);
        ConsultaPixDebitoDTO dto = new ConsultaPixDebitoDTO();
        dto.setTipoCadastro(source.getTipoCadastro());
        dto.setCadastroGeral(source.getCadastroGeral());
        dto.setExercicio(source.getExercicio());
        dto.setDivida(source.getDivida());
        dto.setSubDivida(source.getSubDivida());
        dto.setParcela(source.getParcela());
        dto.setDataVencimento(source.getDataVencimento());
        dto.setValorPrincipal(source.getValorPrincipal());
        dto.setValorJuros(source.getValorJuros());
        dto.setValorMulta(source.getValorMulta());
        dto.setValorCorrecao(source.getValorCorrecao());
        dto.setValorDesconto(source.getValorDesconto());
        dto.setValorAcrescimos(source.getValorAcrescimos());
        // The total is copied as is, not recomputed from the parts above.
        dto.setValorTotal(source.getValorTotal());
        return dto;
    }
}
