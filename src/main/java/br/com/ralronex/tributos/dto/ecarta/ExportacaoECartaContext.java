/*
 * Carries the state of one e-carta export (request, matrix, temporary directory, text and zip
 * names, sequences, notice and batch number), with builder, getters and setters generated by
 * Lombok.
 */
package br.com.ralronex.tributos.dto.ecarta;

import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ecarta.MatrizECarta;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ExportacaoECartaContext {

   private ExportacaoECartaDTO exportacaoECartaDTO;
   private MatrizECarta matrizECarta;

   private String tmpdir;
   private String txtName;
   private List<Long> sequencias;
   private String zipName;
   private Comunicado comunicado;
   private Long numeroLote;

   /**
    * Sequencias must be non-null and non-empty, or these getters throw; first and last follow list
    * order, not numeric order.
    */
   public Long getPrimeiraSequencia() {
      return sequencias.get(0);
   }

   public Long getUltimaSequencia() {
      return sequencias.get(sequencias.size() - 1);
   }

}
