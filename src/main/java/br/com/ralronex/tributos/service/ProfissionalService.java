/*
 * CRUD service for professionals. Before saving, it fills in a blank user field with the current
 * AISE user from `SecurityUtils`. It offers a paged RSQL search that applies DISTINCT, plus
 * lookups by person id that return either the entity or `ProfissionalDTO` views.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;
import br.com.ralronex.tributos.dto.ProfissionalDTO;
import br.com.ralronex.tributos.repository.ProfissionalRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProfissionalService extends CrudService<Profissional, ProfissionalId> {

    private final ProfissionalRepository profissionalRepository;

    @Override
    protected void beforeSave(final Profissional entity, final Authentication authentication) {
        // Only a null, empty or whitespace user is replaced; an explicitly set user is preserved.
        if (StringUtils.isBlank(entity.getUsuario())) {
            entity.setUsuario(SecurityUtils.getUserAise());
        }
        super.beforeSave(entity, authentication);
    }

    /**
     * Results are mapped to `ProfissionalDTO` page by page, and the `Pageable`'s size and sort are
     * applied by the repository.
     */
    public Page<ProfissionalDTO> findAllWithDistinct(String search, Pageable pageable) {
        // The intersection cast makes the lambda `Serializable` as well as a `Specification`.
        // `query.distinct(true)` stops joins introduced by the RSQL filter from returning the same
        // professional more than once.
        Specification<Profissional> specification = (Specification<Profissional> & Serializable) (root, query, criteriaBuilder) -> {
            query.distinct(true);
            // Criar a especificação RSQL
            String rsqlFilter = buildRsqlFilter(search);  // Método para montar o filtro RSQL
            Specification<Profissional> rsqlSpec = RsqlUtils.createSpecFrom(getEm(), rsqlFilter, Optional.empty());

            // Aplicar a especificação diretamente na mesma query
         return rsqlSpec.toPredicate(root, query, criteriaBuilder);
        };

        // Realizar a consulta paginada
        return profissionalRepository.findAll(specification, pageable)
            .map(ProfissionalDTO::from);
    }

    /**
     * Used by `ProfissionalProfissaoService` to obtain the next sequence. A missing professional
     * raises `EloValidationException` with the id in the message, never null.
     */
    public Profissional findByIdPessoaId(Long id) {
        return profissionalRepository.findByIdPessoaId(id).orElseThrow(
            () -> new EloValidationException(String.format("Não foi possível encontrar o profissional com o ID %d", id))
        );
    }

    /**
     * Returns DTOs built from whatever professionals the repository finds for the given person
     * ids, collected with `Stream.toList()`, so the list cannot be modified.
     */
    public List<ProfissionalDTO> findAllByIdProfissionalDTO(List<Long> ids) {
        return profissionalRepository.findByIdPessoaIdIn(ids).stream()
                .map(ProfissionalDTO::from)
                .toList();
    }
}
