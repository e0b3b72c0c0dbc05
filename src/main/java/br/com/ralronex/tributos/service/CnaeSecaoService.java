/*
 * Read-only service for CNAE sections; its findAll goes through an injected CnaeSecaoRepository
 * and sorts by description.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.CnaeSecao;
import br.com.ralronex.tributos.repository.CnaeSecaoRepository;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class CnaeSecaoService extends ReadOnlyService<CnaeSecao, Long> {

    private CnaeSecaoRepository cnaeSecaoRepository;

    public CnaeSecaoService(CnaeSecaoRepository cnaeSecaoRepository) {
        this.cnaeSecaoRepository = cnaeSecaoRepository;
    }

    public List<CnaeSecao> findAll(){
        // The sort key is the entity property name "descricao", so renaming that property breaks
        // this query at runtime.
        return cnaeSecaoRepository.findAll(Sort.by(Sort.Direction.ASC, "descricao"));
    }

}
