/*
 * Holds the export request fields with Lombok accessors; matrizECarta is a Long id, not the
 * entity.
 */
package br.com.ralronex.tributos.dto.ecarta;

import br.com.ralronex.tributos.domain.ComunicadoId;

import lombok.Data;

@Data
public class ExportacaoECartaDTO {

   private Long matrizECarta;
   private String descricaoConteudo;
   private ComunicadoId comunicadoId;

}
