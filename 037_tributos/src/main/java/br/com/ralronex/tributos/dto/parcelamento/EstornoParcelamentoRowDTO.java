/*
 * Mutable row of a parcelamento estorno: id, date, reason, user and flag, with Lombok-generated
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoParcelamentoRowDTO {

    private Long id;
    private LocalDate dataEstorno;
    private String motivo;
    private String usuario;
    private Boolean estornado;

}
