/*
 * Spring service for MotivoDesconto with Long ids, inheriting all its behaviour from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MotivoDesconto;

import org.springframework.stereotype.Service;

@Service
public class MotivoDescontoService extends CrudService<MotivoDesconto, Long> {
}
