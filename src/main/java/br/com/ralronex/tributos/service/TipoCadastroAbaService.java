/*
 * Lists, reads and edits the tabs configured for each register type, returning them as
 * TipoCadastroAbaDTO. The class-level Transactional runs every public method in a transaction.
 * Lookups by id go through getAbaOrThrow, which throws EntityNotFoundException for unknown ids.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastroAba;
import br.com.ralronex.tributos.dto.TipoCadastroAbaDTO;
import br.com.ralronex.tributos.repository.TipoCadastroAbaRepository;

import java.util.List;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@Transactional
@RequiredArgsConstructor
public class TipoCadastroAbaService extends CrudService<TipoCadastroAba, Long> {

    private final TipoCadastroAbaRepository repository;

    /**
     * A null, empty or whitespace-only query becomes an empty RSQL string before findByRsql runs.
     */
    public Page<TipoCadastroAbaDTO> search(String search, Pageable pageable) {
        String rsql = StringUtils.isBlank(search) ? "" : search;
        return findByRsql(rsql, pageable).map(TipoCadastroAbaDTO::new);
    }

    /**
     * Copies only order, name and visibility from the DTO; all other fields of the stored tab keep
     * their values.
     */
    public void updateAba(Long id, TipoCadastroAbaDTO dto) {
        TipoCadastroAba aba = getAbaOrThrow(id);
        aba.setOrdem(dto.getOrdem());
        aba.setNome(dto.getNome());
        aba.setVisivel(dto.getVisivel());
        repository.save(aba);
    }

    /**
     * The numeric type is converted with TipoCadastro.fromValue before querying. Stream.toList
     * returns an unmodifiable list.
     */
    public List<TipoCadastroAbaDTO> getVisiveisByTipoCadastro(Long tipoCadastro) {
        return repository.findDisponivelByTipoCadastro(TipoCadastro.fromValue(tipoCadastro)).stream()
                .map(TipoCadastroAbaDTO::new)
                .toList();
    }

    public TipoCadastroAbaDTO findDtoById(Long id) {
        return new TipoCadastroAbaDTO(getAbaOrThrow(id));
    }

    private TipoCadastroAba getAbaOrThrow(Long id) {
        return repository.findById(id)
                .orElseThrow(() -> new EntityNotFoundException("Aba não encontrada: " + id));
    }
}
