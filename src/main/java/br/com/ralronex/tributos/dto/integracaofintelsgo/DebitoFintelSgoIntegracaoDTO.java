/*
 * Lombok @Data holder for one debt record, with identifying numbers, launch and due dates, an
 * exact BigDecimal amount and rate, and status fields held as plain strings.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long guiaRecolhimento;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    private BigDecimal valor;
    /**
     * These flags are free strings, so no fixed set of values is enforced here.
     */
    private String ativa;
    private String juizo;
    private String situacaoDebito;
    private BigDecimal Aliquota;
    private String sistemaGeracao;
    private String parcelado;
    private String reparcelado;
    private Long mesReferencia;

}
