/*
 * Exposes GeracaoEstornoParcelamentoEmLoteItem entities with Long ids as a Spring service whose
 * behavior all comes from ReadOnlyService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;

import org.springframework.stereotype.Service;

@Service
public class GeracaoEstornoParcelamentoEmLoteItemService extends ReadOnlyService<GeracaoEstornoParcelamentoEmLoteItem, Long> {

}
