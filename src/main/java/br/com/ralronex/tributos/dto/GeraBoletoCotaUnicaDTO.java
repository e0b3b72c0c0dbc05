/*
 * Mutable holder of seven Long identifiers and a due date; Lombok generates its empty constructor,
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class GeraBoletoCotaUnicaDTO {

    /**
     * Boxed Longs stay null until set, so unboxing an unset field throws.
     */
    private Long entidade;
    private Long exercicioDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long formaPagamento;
    private LocalDate dataVencimento;
}
