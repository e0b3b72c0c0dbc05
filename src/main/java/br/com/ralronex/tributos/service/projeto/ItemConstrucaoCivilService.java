package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.projeto.ItemConstrucaoCivil;

import org.springframework.stereotype.Service;

/**
 * @see ItemConstrucaoCivil
 */
@Service
public class ItemConstrucaoCivilService extends CrudService<ItemConstrucaoCivil, Long> {
}
