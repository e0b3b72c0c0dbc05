/*
 * Spring service that exposes the inherited generic CRUD operations for MotivoExclusaoLogica,
 * without adding any behavior.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MotivoExclusaoLogica;

import org.springframework.stereotype.Service;

@Service
public class MotivoExclusaoLogicaService extends CrudService<MotivoExclusaoLogica, Long> {

}
