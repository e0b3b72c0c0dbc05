/*
 * Publishes ProfissionalProfissao entities under /api/profissional-profissao with Long ids through
 * the inherited CrudResource handlers. The Lombok constructor annotation finds no final fields to
 * inject here.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/profissional-profissao")
@RequiredArgsConstructor
public class ProfissionalProfissaoResource extends CrudResource<ProfissionalProfissao, Long> {
}
