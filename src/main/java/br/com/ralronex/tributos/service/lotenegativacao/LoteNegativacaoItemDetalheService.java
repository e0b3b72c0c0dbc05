/*
 * Spring service for item detail records that gets generic CRUD and RSQL queries from CrudService
 * and adds one lookup returning every detail of a given item, delegated to the repository injected
 * through the Lombok-generated constructor.
 */
package br.com.ralronex.tributos.service.lotenegativacao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItemDetalhe;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoItemDetalheRepository;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor( onConstructor = @__( @Autowired))
public class LoteNegativacaoItemDetalheService extends CrudService<LoteNegativacaoItemDetalhe, Long> {

    private final LoteNegativacaoItemDetalheRepository repository;

    public List<LoteNegativacaoItemDetalhe> findAllByItemId(Long itemId) {
        return repository.findAllByItemId(itemId);
    }
    
}
