/*
 * Declares the lookups the eloGeo integration uses for the mobiliário register. One lookup finds a
 * record by its general register code, and the others find records changed or newly included
 * within a date range. Each date-range lookup is available as a full list or as a page.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroMobiliarioElogeoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CadastroMobiliarioElogeo {

    CadastroMobiliarioElogeoDTO findByCadastroGeralElogeoDTO(final Long cadastroGeral);

    List<CadastroMobiliarioElogeoDTO> findCadastroGeralAlteradosElogeoDTO(LocalDate dataInicial, LocalDate dataFinal);

    Page<CadastroMobiliarioElogeoDTO> findCadastroGeralAlteradosElogeoDTOPesquisa(LocalDate dataInicial,
            LocalDate dataFinal, Pageable pagina);

    List<CadastroMobiliarioElogeoDTO> findCadastroGeralNovosElogeoDTO(LocalDate dataInicial, LocalDate dataFinal);

    Page<CadastroMobiliarioElogeoDTO> findCadastroGeralNovosElogeoDTOPesquisa(LocalDate dataInicial,
            LocalDate dataFinal, Pageable pagina);

}
