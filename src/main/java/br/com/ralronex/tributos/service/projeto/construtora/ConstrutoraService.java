/*
 * Serves Construtora records as ConstrutoraDTO objects, each paired with the DTOs of its
 * professionals. The paged RSQL search and the lookup by id both load entities through the
 * inherited CrudService methods. Each then hands the entity to findProfissionaisByConstrutora,
 * which collects the Pessoa ids of its professionals and resolves them through
 * ProfissionalService.
 */
package br.com.ralronex.tributos.service.projeto.construtora;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;
import br.com.ralronex.tributos.domain.projeto.construtora.Construtora;
import br.com.ralronex.tributos.dto.ProfissionalDTO;
import br.com.ralronex.tributos.dto.projeto.construtora.ConstrutoraDTO;
import br.com.ralronex.tributos.service.ProfissionalService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class ConstrutoraService extends CrudService<Construtora, Long> {

    private final ProfissionalService profissionalService;

    public Page<ConstrutoraDTO> findByRsqlConstrutoraDTO(String search, Pageable pageable) {
        final Page<Construtora> construtoras = this.findByRsql(search, pageable);

        // The professional lookup runs once for every Construtora on the page, so a page of 20
        // rows makes 20 calls to ProfissionalService.
        return construtoras
                .map(c -> ConstrutoraDTO.from(c, findProfissionaisByConstrutora(c)));
    }

    public ConstrutoraDTO findOneConstrutoraDTO(Long id) {
        // An unknown id raises an EloValidationException that names the id, instead of returning
        // an empty result.
        final Construtora construtora = this.findById(id)
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a construtora com id " + id));

        return ConstrutoraDTO.from(construtora, findProfissionaisByConstrutora(construtora));
    }

    public List<ProfissionalDTO> findProfissionaisByConstrutora(Construtora construtora) {
        // The ids passed on are the Pessoa ids nested in each ProfissionalId, in the order
        // getProfissionais yields them. An empty set gives an empty id list.
        final List<Long> ids = construtora.getProfissionais().stream()
                .map(Profissional::getId)
                .map(ProfissionalId::getPessoa)
                .map(Pessoa::getId).collect(Collectors.toList());
        return profissionalService.findAllByIdProfissionalDTO(ids);
    }

}
