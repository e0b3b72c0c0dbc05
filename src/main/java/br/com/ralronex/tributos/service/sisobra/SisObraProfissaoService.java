/*
 * Spring service giving read-only access to SisObraProfissao entities through inherited
 * ReadOnlyService operations.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.SisObraProfissao;

import org.springframework.stereotype.Service;

@Service
public class SisObraProfissaoService extends ReadOnlyService<SisObraProfissao, Long> {

}
