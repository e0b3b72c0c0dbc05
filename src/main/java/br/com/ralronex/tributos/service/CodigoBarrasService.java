package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CodigoBarras;

import org.springframework.stereotype.Service;

/**
 * CRUD for CodigoBarras with Long keys; all behaviour is inherited.
 */
@Service
public class CodigoBarrasService extends CrudService<CodigoBarras, Long> {
}
