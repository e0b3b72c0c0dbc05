/*
 * Pages through stored 312 records for display, filtering with the search string given to the
 * inherited findByRsql and converting each entity to its DTO.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;

import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@NoArgsConstructor
@Service
public class WebIssRegistro312Service extends CrudService<WebIssRegistro312, Long> {

    /**
     * Only the page number and size of the request are kept, and any sort the caller asked for is
     * replaced by ascending numLinha. For example, page 2, size 20 sorted by id comes back as page
     * 2, size 20 ordered by numLinha.
     */
    public Page<Registro312DTO> findAllArquivos(String search, Pageable pageable) {
        Sort defaultSort = Sort.by(Sort.Direction.ASC, "numLinha");
        Pageable sortedPageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), defaultSort);
        return findByRsql(search, sortedPageable).map(Registro312DTO::from);
    }
}
