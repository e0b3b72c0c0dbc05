/*
 * Spring service that exposes the inherited CrudService operations for PessoaMobiliario entities
 * with Long keys.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.PessoaMobiliario;

import org.springframework.stereotype.Service;

@Service
public class PessoaMobiliarioService extends CrudService<PessoaMobiliario, Long> {}
