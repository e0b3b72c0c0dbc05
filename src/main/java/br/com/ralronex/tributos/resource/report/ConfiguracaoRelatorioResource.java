/*
 * Exposes ConfiguracaoRelatorio over REST under /api/config-relatorio with a Long key. Every
 * endpoint comes from the inherited CrudResource; none are added here.
 */
package br.com.ralronex.tributos.resource.report;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.report.ConfiguracaoRelatorio;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/config-relatorio")
public class ConfiguracaoRelatorioResource extends CrudResource<ConfiguracaoRelatorio, Long> {
}
