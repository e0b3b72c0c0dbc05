/*
 * Holds one carne row as a serializable bean whose getters, setters, equals, hashCode and toString
 * come from Lombok, and derives from the total and barcode whether the carne can be printed.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class CarneRowDTO implements Serializable {

    private Long entidade;
    private Long exercicio;
    private Long carne;
    private String identificacao;
    private LocalDate dataEmissao;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String nome;
    private String codigoBarras;
    private Integer situacaoCarne;
    private String descricaoSituacaoCarne;
    /**
     * Starts at zero, so a new row without a barcode is not printable.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;

    // Printable when there is a non-zero total or a barcode
    public boolean isPodeImprimir() {
        // A null total is treated like zero, so such a row is printable only through a non-blank
        // barcode.
        boolean semValorTotal = Objects.isNull(this.valorTotal) || this.valorTotal.signum() == 0;
        boolean semCodigoBarras = StringUtils.isBlank(codigoBarras);

        return !semValorTotal || !semCodigoBarras;
    }

}
