/*
 * Pages through stored 334 records for display, filtering with the search string given to the
 * inherited findByRsql and converting each entity to its DTO.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;

import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@NoArgsConstructor
@Service
public class WebIssRegistro334Service extends CrudService<WebIssRegistro334, Long> {

    /**
     * Only the page number and size of the request are kept, and any sort the caller asked for is
     * replaced by ascending numLinha. For example, page 0, size 50 sorted by id comes back as page
     * 0, size 50 ordered by numLinha.
     */
    public Page<Registro334DTO> findAllArquivos(String search, Pageable pageable) {
        Sort defaultSort = Sort.by(Sort.Direction.ASC, "numLinha");
        Pageable sortedPageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), defaultSort);
        return findByRsql(search, sortedPageable).map(Registro334DTO::from);
    }
}
