/*
 * Spring-managed service for InstrucaoBoleto entities with Long ids, with all behaviour inherited
 * from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.InstrucaoBoleto;

import org.springframework.stereotype.Service;

@Service
public class InstrucaoBoletoService extends CrudService<InstrucaoBoleto, Long> {}
