/*
 * Declares hand-written queries for taxpayer credits. One is a paged search driven by a filter
 * DTO. The other lists refunds for one entity, exercicio and cadastroGeral.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CreditoContribuinteCustom {

    Page<CreditoContribuintePesquisaDTO> findCreditos(
            FiltroCreditoContribuinteDTO filtro,
            Pageable pageable
    );

    List<DevolucaoCreditoDTO> findDevolucoes(Long entidade, Long exercicio, Long cadastroGeral);
}
