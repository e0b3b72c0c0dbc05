/*
 * Spring CRUD service for TipoCadastroGeralImagem that adds findAll, returning every row from the
 * inherited repository without paging.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoCadastroGeralImagem;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TipoCadastroGeralImagemService extends CrudService<TipoCadastroGeralImagem, Long> {

    public List<TipoCadastroGeralImagem> findAll() {
        return getCrudRepository().findAll();
    }
}
