/*
 * Persistence access for ArquivoGraficaConfig keyed by Long, adding a lookup by TipoDivida.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfig;
import br.com.ralronex.tributos.domain.TipoDivida;

public interface ArquivoGraficaConfigRepository extends CrudRepository<ArquivoGraficaConfig, Long> {
    /**
     * loadItens treats a null result as having no configured fields.
     */
    ArquivoGraficaConfig findByTipoDivida(TipoDivida tipoDivida);
}
