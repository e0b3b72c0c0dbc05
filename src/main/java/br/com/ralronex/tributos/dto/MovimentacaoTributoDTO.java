/*
 * Plain data holder with Lombok-generated accessors and both constructors.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MovimentacaoTributoDTO {

    /**
     * The all-argument constructor takes the fields in declaration order, so reordering them
     * changes its signature.
     */
    private LocalDate dataSituacao;

    private String cpfCnpj;

    private String contribuinte;

    private String especie;

    private String justificativa;

    private BigDecimal valor;


}
