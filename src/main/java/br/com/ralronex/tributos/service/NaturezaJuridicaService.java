/*
 * Exposes NaturezaJuridica with Long ids through inherited CrudService operations only.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.NaturezaJuridica;

import org.springframework.stereotype.Service;

@Service
public class NaturezaJuridicaService extends CrudService<NaturezaJuridica, Long> {

}
