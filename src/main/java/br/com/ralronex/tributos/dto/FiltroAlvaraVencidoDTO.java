/*
 * Holds one status value, with Lombok-generated accessors, equality and toString.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class FiltroAlvaraVencidoDTO {

    private Long statusMobiliario;
}
