/*
 * Mutable data holder for parcel counts, a parcel number, two flags and due-date bounds; Lombok
 * @Data generates its accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class NumeroParcelasImpressaoBoletoDTO {
    private Integer quantidadeParcelaAberta;
    private Integer quantidadeParcelaPaga;

    private Integer numeroParcela;

    /**
     * Wrapper Booleans stay null until set, unlike the primitive flag below.
     */
    private Boolean primeiraParcelaAPagar;
    private Boolean primeiraParcelaVencida;

    private LocalDate dataVencimentoInicio;
    private LocalDate dataVencimentoFim;

    private LocalDate dataLimiteVencimento;

    /**
     * Primitive, so it defaults to false, and Lombok names its getter
     * isUtilizaQtdeMesesAtualAnterioresBoleto.
     */
    private boolean utilizaQtdeMesesAtualAnterioresBoleto;
}
