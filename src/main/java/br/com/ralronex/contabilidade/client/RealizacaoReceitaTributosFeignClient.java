package br.com.ralronex.contabilidade.client;

import br.com.ralronex.contabilidade.client.dto.RealizacaoReceitaTributoDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Reads from the contabilidade module the revenue realized (and returned) per tax in a month,
 * which the SIM-AM withholding entries are built from. The base URL comes from the eureka-host
 * property, with /contabilidade-api appended.
 */
@FeignClient(name = "contabilidade-realizacao-receita-tributos", url = "${eureka-host:http://localhost:4200}/contabilidade-api/api/realizacao-receita-tributos")
public interface RealizacaoReceitaTributosFeignClient {

    @GetMapping
    List<RealizacaoReceitaTributoDTO> findAllRealizacaoReceitaTributos(@RequestParam("entidade") Long entidade,
                                                                       @RequestParam("exercicio") Long exercicio,
                                                                       @RequestParam("competencia") Long competencia);
}
