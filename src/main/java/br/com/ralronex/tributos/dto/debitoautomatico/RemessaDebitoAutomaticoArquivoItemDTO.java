/*
 * Holds one record's values as a mutable bean. Lombok @Data generates getters, setters, equals,
 * hashCode and toString over all sixteen fields, and each field stays null until set.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class RemessaDebitoAutomaticoArquivoItemDTO {
    private Long numeroSequencialArquivo;
    private Long entidade;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long subDivida;
    private String identificacao;
    private LocalDate dataAutorizacao;
    private Long banco;
    private Long convenio;
    private String agencia;
    private LocalDate dataVencimento;
    private String clienteEmpresa;
    private String usoDaEmpresa;
    /**
     * Generated equals compares this BigDecimal with its own equals, which counts scale, so 10.0
     * and 10.00 make two items unequal.
     */
    private BigDecimal valor;
}
