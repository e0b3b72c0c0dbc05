/*
 * Offers only the read endpoints of ReadOnlyResource for SituacaoParcela. The class-level
 * @Transactional(readOnly = true) gives each public call made through the Spring proxy a read-only
 * transaction.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.SituacaoParcela;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/situacoes-parcela")
@Transactional(readOnly = true)
public class SituacaoParcelaResource extends ReadOnlyResource<SituacaoParcela, Long> {

}
