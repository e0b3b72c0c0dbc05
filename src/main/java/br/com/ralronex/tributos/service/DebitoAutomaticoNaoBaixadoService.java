/*
 * Exposes DebitoAutomaticoNaoBaixado entities through the inherited read-only service operations
 * and adds no members of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.DebitoAutomaticoNaoBaixado;

import org.springframework.stereotype.Service;

@Service
public class DebitoAutomaticoNaoBaixadoService
		extends ReadOnlyService<DebitoAutomaticoNaoBaixado, Long> {
	
}
