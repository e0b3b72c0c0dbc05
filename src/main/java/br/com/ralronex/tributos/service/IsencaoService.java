/*
 * Spring-managed service for Isencao entities with Long ids, with its behaviour inherited from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Isencao;

import org.springframework.stereotype.Service;

@Service
public class IsencaoService extends CrudService<Isencao, Long> {}
