/*
 * Declares custom queries for automatic debit remessas. One counts the items a filter would
 * generate. The other lists the item rows for the file of one remessa id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoArquivoItemDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;

import java.util.List;

public interface DebitoAutomaticoRemessaCustom {

    Long totalItensParaGerar(RemessaDebitoAutomaticoFilterDTO filtro);

    List<RemessaDebitoAutomaticoArquivoItemDTO> findItensArquivoRemessa(Long idRemessa);

}
