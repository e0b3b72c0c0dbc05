/*
 * Plain Lombok @Data holder of five unvalidated Long fields, each possibly null.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class CertidaoDividaAtivaDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoDocumento;
    private Long documento;
    private Long idDocumento;
}
