/*
 * Publishes ModeloArquivo at /api/modelos-arquivos with only the endpoints inherited from
 * CrudResource, keyed by Long.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ModeloArquivo;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/modelos-arquivos")
public class ModeloArquivoResource extends CrudResource<ModeloArquivo, Long> {
}
