package br.com.ralronex.tributos.dto.debitoautomatico;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One debt installment sent in an automatic-debit remittance, as the remittance details screen lists it: the debt
 * and installment, the taxpayer and account identification, the due date, the value and the bank's answer.
 */
@Data
@NoArgsConstructor
public class ConsultaDebitoAutomaticoDetalheDTO {

    private Long id;
    private Long idDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long guiaRecolhimento;
    private String descricaoGuia;
    private Long subDivida;
    private Long parcela;
    private Long pessoa;
    private String nome;
    private String identificacao;
    private LocalDate dataVencimento;
    private BigDecimal valor;
    private String situacao;
    private String ocorrencia;

}
