/*
 * Maps ModeloBoletoSequencia to /api/modelos-boleto-sequencia using only the CrudResource
 * endpoints keyed by Long. @RequiredArgsConstructor finds no final fields here to inject.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ModeloBoletoSequencia;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/modelos-boleto-sequencia")
@RequiredArgsConstructor
public class ModeloBoletoSequenciaResource extends CrudResource<ModeloBoletoSequencia, Long> {
}
