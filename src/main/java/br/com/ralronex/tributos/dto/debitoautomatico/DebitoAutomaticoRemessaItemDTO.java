/*
 * Plain mutable data holder: its fields, mostly Long values plus a few dates and strings, get
 * getters, setters, equals, hashCode and toString from Lombok's @Data.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoAutomaticoRemessaItemDTO {
    private Long id;
    private Long entidade;
    private String identificacao;
    private Long banco;
    /**
     * LocalDate keeps only the calendar day, with no time or zone.
     */
    private LocalDate dataAutorizacao;
    private Long formaPagamento;
    private Long idDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataVencimento;
    private String tipoFormaPagamento;
    private Long pessoa;
    private LocalDate dataPrimeiraParcela;
    private String tipoSituacaoParcela;
}
