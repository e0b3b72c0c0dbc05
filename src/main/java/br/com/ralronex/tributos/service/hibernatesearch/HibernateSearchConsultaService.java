/*
 * Lists recorded Hibernate Search indexing runs page by page inside a read-only transaction. Each
 * HibernateSearchLock entity is converted with HibernateSearchLockDTO.of, and the page's size,
 * number and total are kept.
 */
package br.com.ralronex.tributos.service.hibernatesearch;

import br.com.ralronex.tributos.hibernatesearch.dto.HibernateSearchLockDTO;
import br.com.ralronex.tributos.repository.hibernatesearch.HibernateSearchLockRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class HibernateSearchConsultaService {

    private final HibernateSearchLockRepository lockRepository;

    public Page<HibernateSearchLockDTO> listarExecucoes(Pageable pageable) {
        return lockRepository.findAll(pageable).map(HibernateSearchLockDTO::of);
    }
}
