/*
 * Queries Sanepar matrícula records on top of the generic CrudService. It offers a paged RSQL
 * search mapped to DTOs, plus lookups by matrícula text that count records, check whether any
 * exist and check links to cadastros.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;
import br.com.ralronex.tributos.repository.sanepar.SaneparMatriculaRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SaneparMatriculaService extends CrudService<SaneparMatricula, Long> {

    private final CadastroGeralService cadastroGeralService;
    private final SaneparMatriculaRepository repository;

    public Page<SaneparMatriculaDTO> getAllMatriculas(String search, Pageable pageable) {
        // findByRsql comes from CrudService; the page is mapped element by element, which keeps
        // its paging data.
        Page<SaneparMatricula> saneparMatriculas = this.findByRsql(search, pageable);

        return saneparMatriculas.map(SaneparMatriculaDTO::from);
    }

    public List<SaneparMatricula> findAllByMatricula(String matricula) {
        return repository.findAllByMatricula(matricula);
    }

    public boolean existsByMatricula(String matricula) {
        return repository.existsByMatricula(matricula);
    }

    public boolean existsVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(String matricula) {
        // Only this lookup trims the matrícula; the other methods pass it as given. A null
        // matrícula throws NullPointerException at trim.
        return repository.existsVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(matricula.trim());
    }

    /**
     * Counts by loading every matching entity and taking the list size.
     */
    public int countByMatricula(String matricula) {
        return this.findAllByMatricula(matricula).size();
    }
}
