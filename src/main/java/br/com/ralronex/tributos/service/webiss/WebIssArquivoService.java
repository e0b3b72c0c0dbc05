/*
 * Serves paged listings of imported WebIss files filtered by an RSQL search. It also checks
 * whether a file for a given period and record type was already imported. The generic query
 * support comes from CrudService.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;
import br.com.ralronex.tributos.dto.webiss.WebIssArquivoDTO;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.repository.webiss.WebIssArquivoRepository;

import java.time.LocalDate;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class WebIssArquivoService extends CrudService<WebIssArquivo, Long> {

    private final WebIssArquivoRepository webIssArquivoRepository;

    /**
     * Any sort in the incoming Pageable is dropped and only the page number and size are kept, so
     * results always come newest id first.
     */
    public Page<WebIssArquivoDTO> findAllArquivos(String search, Pageable pageable) {
        Sort defaultSort = Sort.by(Sort.Direction.DESC, "id");
        Pageable sortedPageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), defaultSort);
        return findByRsql(search, sortedPageable).map(WebIssArquivoDTO::from);
    }

    /**
     * Matches exact start and end dates plus the type's description string rather than the enum
     * itself. tipoRegistroWebIss must not be null.
     */
    public Boolean existsArquivoImportadoByDataInicioEDataFim(LocalDate dataInicio, LocalDate dataFim, TipoRegistroWebIss tipoRegistroWebIss) {
        return webIssArquivoRepository.existsByDataInicioConsultaAndDataFinalConsultaAndTipoRegistro(dataInicio, dataFim,tipoRegistroWebIss.getDescricao());
    }
}
