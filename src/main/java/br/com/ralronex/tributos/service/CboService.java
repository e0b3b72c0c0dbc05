/*
 * Spring service giving Cbo entities the generic CrudService operations with Long ids.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cbo;

import org.springframework.stereotype.Service;

@Service
public class CboService extends CrudService<Cbo, Long> {
}
