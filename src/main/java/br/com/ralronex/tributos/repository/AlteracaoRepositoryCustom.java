/*
 * Custom repository contract for due-date changes, made of a paged search and a bulk update that
 * both take the same FiltroAlteracaoVencimentosDTO filter.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.AlteracaoVencimentosDTO;
import br.com.ralronex.tributos.dto.FiltroAlteracaoVencimentosDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AlteracaoRepositoryCustom {

	Page<AlteracaoVencimentosDTO> findAlteracaoVencimentosDTO(FiltroAlteracaoVencimentosDTO filtro, Pageable pageable);

	void updateVencimentos(FiltroAlteracaoVencimentosDTO filtro);

}
