package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CnaeServico;

import org.springframework.stereotype.Service;

/**
 * CRUD for CnaeServico with Long keys; all behaviour is inherited.
 */
@Service
public class CnaeServicoService extends CrudService<CnaeServico, Long> {
}
