/*
 * Spring service that offers the CRUD operations inherited from CrudService for
 * ContenciosoDebitoParcela, keyed by ContenciosoDebitoParcelaId, with nothing added.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcelaId;

import org.springframework.stereotype.Service;

@Service
public class ContenciosoDebitoParcelaService
		extends CrudService<ContenciosoDebitoParcela, ContenciosoDebitoParcelaId> {

}
