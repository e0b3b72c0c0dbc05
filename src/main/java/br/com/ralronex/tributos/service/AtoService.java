/*
 * Read-only service for Ato with Long ids; all behaviour is inherited from ReadOnlyService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Ato;

import org.springframework.stereotype.Service;

@Service
public class AtoService extends ReadOnlyService<Ato, Long> {

}
