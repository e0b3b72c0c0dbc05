/*
 * Persists the per-line processing log of WebIss imports and lists the log entries of one line of
 * a file.
 */
package br.com.ralronex.tributos.service.webiss;

import static br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO.toEntity;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.webiss.WebIssLogRegistro;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.repository.webiss.WebIssLogRegistroRepository;

import java.util.List;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class WebIssLogRegistroService extends CrudService<WebIssLogRegistro, Long> {

    private final WebIssLogRegistroRepository webIssLogRegistroRepository;

    /**
     * Converts the DTO to an entity and saves it as a new entry inside a transaction. The
     * processors call this after marking a record inconsistent.
     */
    @Transactional
    public void gravarLog(LogRegistroWebIssDTO logRegistroWebIssDTO) {
        webIssLogRegistroRepository.save(toEntity(logRegistroWebIssDTO));
    }

    /**
     * Returns an empty list when the line has no entries. Results are ordered by descending id, so
     * the latest message comes first.
     */
    public List<LogRegistroWebIssDTO> findByIdArquivoAndNumLinha(Long idArquivo, Long numLinha){
        return webIssLogRegistroRepository.findByIdArquivoAndNumLinhaOrderByIdDesc(idArquivo, numLinha)
                .stream()
                .map(LogRegistroWebIssDTO::toDto)
                .toList();
    }
}
