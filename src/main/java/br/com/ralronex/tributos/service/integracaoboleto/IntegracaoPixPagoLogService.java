/*
 * Read-only service over IntegracaoPixPagoLog entities with Long ids. It adds a filtered,
 * paginated search that passes straight through to the custom repository, which returns DTOs
 * rather than entities.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogFiltroDTO;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogCustomRepository;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class IntegracaoPixPagoLogService extends ReadOnlyService<IntegracaoPixPagoLog, Long> {

    IntegracaoPixPagoLogCustomRepository integracaoPixPagoLogCustomRepository;

    /**
     * No mapping or validation happens here; the filter and the page request reach the repository
     * as given.
     */
    public Page<IntegracaoPixPagoLogDTO> find(IntegracaoPixPagoLogFiltroDTO filtro , Pageable pageable) {
        return this.integracaoPixPagoLogCustomRepository.find(filtro, pageable);
    }
}
