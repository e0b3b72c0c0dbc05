/*
 * Checks that a cadastro request for an improvement notice carries at least one dynamic-field
 * filter, then hands it to MelhoriaCadastroRepository for either a paged search or a save.
 * findCadastros and saveCadastros both run validateSeTemFiltros first, so a request without
 * filters never reaches the repository and ends in an HTTP 400 RestException. The remaining entity
 * operations are inherited from CrudService.
 */
package br.com.ralronex.tributos.service.contribuicaomelhoria;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroDTO;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroRequest;
import br.com.ralronex.tributos.repository.contribuicaomelhoria.MelhoriaCadastroRepository;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class MelhoriaEditalService extends CrudService<MelhoriaEdital, MelhoriaEditalId> {

    private final MelhoriaCadastroRepository melhoriaCadastroRepository;

    public Page<MelhoriaCadastroDTO> findCadastros(MelhoriaCadastroRequest request, Pageable pageable) {
        validateSeTemFiltros(request);
        return melhoriaCadastroRepository.findCadastros(request, pageable);
    }

    public void saveCadastros(MelhoriaCadastroRequest request) {
        validateSeTemFiltros(request);
        melhoriaCadastroRepository.saveCadastros(request);
    }

    /**
     * Returns early only when the filter collection is non-null and non-empty; a null collection
     * and an empty one both fall through to the BAD_REQUEST error. The request itself must not be
     * null.
     */
    private void validateSeTemFiltros(MelhoriaCadastroRequest request) {

        if (!Objects.isNull(request.getFiltrosCamposDinamicos()) && !request.getFiltrosCamposDinamicos().isEmpty()) {
            return;
        }

        throw new RestException(HttpStatus.BAD_REQUEST,
                "É necessário ao menos um filtro selecionado");

    }

}
