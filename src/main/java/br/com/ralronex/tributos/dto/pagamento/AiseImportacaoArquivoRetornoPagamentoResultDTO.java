/*
 * Holds an import's outcome: the generated batch ids and a separately stored count, which nothing
 * here keeps in step with the list.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import java.util.List;

import lombok.Data;

@Data
public class AiseImportacaoArquivoRetornoPagamentoResultDTO{

  private List<PagamentoLoteId> lotesGerados;
  private Long quantidadeLotesGerados;

}
