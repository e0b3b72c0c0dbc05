/*
 * Plain data holder for one CDA batch item, carrying its identifiers and document fields as Long,
 * with Lombok @Data generating accessors, equals and hashCode over every field.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class LoteCdaItemDTO {
    private Long idLoteCdaItem;
    private Long sequencia;
    private Long idLoteCda;
    private Long idCadastroGeral;
    private Long idDocumento;
    private Long documentoExercicio;
    private Long tipoDocumento;
    private Long documento;
    private Long sequenciaDocumentoItem;
    private Long exercicioDocumento;
    private Long entidadeDocumento;
}
