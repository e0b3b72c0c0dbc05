/*
 * Offers the inherited read-only lookups for Relatorio entities, which are identified by the
 * composite key RelatorioPK.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;

import org.springframework.stereotype.Service;

@Service
public class RelatorioService extends ReadOnlyService<Relatorio, RelatorioPK>  {

}
