/*
 * Holds the export result: file name, S3 link and S3 file id, with Lombok accessors.
 */
package br.com.ralronex.tributos.dto.ecarta;

import lombok.Data;

@Data
public class ExportacaoECartaResponseDTO {
   private String nomeArquivo;
   private String linkS3;
   private Long idArquivoS3;
}
