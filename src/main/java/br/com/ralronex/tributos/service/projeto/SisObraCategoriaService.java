/*
 * Read-only service exposing SisObra category records by Long id through the inherited
 * ReadOnlyService operations.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.SisObraCategoria;

import org.springframework.stereotype.Service;

@Service
public class SisObraCategoriaService extends ReadOnlyService<SisObraCategoria, Long> {
}
