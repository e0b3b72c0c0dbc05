/*
 * A plain Lombok data holder that pairs an agreement with its return-file layout type.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;

import lombok.Data;

@Data
public class ConvenioTipoArquivoDTO {
  private Convenio convenio;

  private TipoArquivoRetornoPagamento tipoArquivoRetornoPagamento;
}
