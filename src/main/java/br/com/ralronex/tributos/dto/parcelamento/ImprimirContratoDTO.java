/*
 * Lombok @Data holder pairing a contract URL with a full path string.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class ImprimirContratoDTO {

    private String urlContrato;

    private String fullPath;
}
