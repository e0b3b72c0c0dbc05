/*
 * Exposes the inherited generic CRUD operations of CrudService for Agencia entities keyed by Long
 * and adds nothing of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Agencia;

import org.springframework.stereotype.Service;

@Service
public class AgenciaService extends CrudService<Agencia, Long> {
}
