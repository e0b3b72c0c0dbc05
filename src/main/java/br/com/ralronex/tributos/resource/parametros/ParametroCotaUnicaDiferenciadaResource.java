/*
 * Registers a REST controller at /api/cota-unica-diferenciada whose handlers all come from
 * CrudResource, typed to ParametroCotaUnicaDiferenciada with Long ids; it declares none of its
 * own.
 */
package br.com.ralronex.tributos.resource.parametros;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.parametros.ParametroCotaUnicaDiferenciada;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cota-unica-diferenciada")
@RequiredArgsConstructor
public class ParametroCotaUnicaDiferenciadaResource extends CrudResource<ParametroCotaUnicaDiferenciada, Long> {

}
