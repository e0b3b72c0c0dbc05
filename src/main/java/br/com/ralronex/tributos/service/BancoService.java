/*
 * Offers the inherited CrudService operations for Banco entities keyed by Long, with no members of
 * its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;

import org.springframework.stereotype.Service;

@Service
public class BancoService extends CrudService<Banco, Long>  {

}
