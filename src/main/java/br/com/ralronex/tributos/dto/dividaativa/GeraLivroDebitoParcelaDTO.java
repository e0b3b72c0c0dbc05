/*
 * Mutable data holder for one debit installment, with Lombok @Data generating accessors, equals,
 * hashCode and toString over all fields.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class GeraLivroDebitoParcelaDTO {

    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private String descricaoDivida;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataVencimento;
    private Long pessoa;
    private String pessoaNome;
    private String cnpjCpf;
    /**
     * Wrapper Booleans, so both flags stay null until set.
     */
    private Boolean parcelado;
    private Boolean reparcelado;
    private BigDecimal valor;

}
