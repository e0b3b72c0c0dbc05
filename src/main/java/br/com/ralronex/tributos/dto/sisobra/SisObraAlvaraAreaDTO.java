/*
 * Mutable data holder for one area record, with Lombok generating accessors, equals, hashCode and
 * toString; all fields are boxed types, so each may be null.
 */
package br.com.ralronex.tributos.dto.sisobra;

import lombok.Data;

@Data
public class SisObraAlvaraAreaDTO {
    private Long categoria;
    private Long destinacao;
    private Long tipoObra;
    private Long tipoConstrucao;
    private Double area;
    private Long sequenciaArea;
    private Long qtdeTotalUnidade;
    private String tipoAreaSisObra;
    private Long idTipoAreaSisObra;
    private Double areaDescoberta;
    private Double areaCoberta;
}
