/*
 * CRUD service for DebitoManual entities keyed by DebitoManualId, with all behaviour inherited
 * from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoManual;
import br.com.ralronex.tributos.domain.DebitoManualId;

import org.springframework.stereotype.Service;

@Service
public class DebitoManualService extends CrudService<DebitoManual, DebitoManualId> {
}
