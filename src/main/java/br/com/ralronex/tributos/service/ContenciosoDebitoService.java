/*
 * Spring service giving ContenciosoDebito, keyed by ContenciosoDebitoID, the inherited CrudService
 * operations and nothing more.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;

import org.springframework.stereotype.Service;

@Service
public class ContenciosoDebitoService extends CrudService<ContenciosoDebito, ContenciosoDebitoID> {}
