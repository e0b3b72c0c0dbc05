package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.dto.EntidadeWithCnpjInfo;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The tenant's entities (ENTIDADE table): the main entity (ENTIDADEPRINCIPAL = 'S') as entity,
 * summary or display DTO, and the state (UF) of any entity.
 */
@Service
@Transactional(readOnly = true)
public class EntidadeServiceImpl extends CrudService<Entidade, Long> implements EntidadeService {

    private static final String UF_PARANA = "PR";

    private final EntidadeRepository entidadeRepository;

    public EntidadeServiceImpl(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    /**
     * Id and name of the main entity; fails with a validation error when the tenant has none.
     */
    @Override
    public EntidadeInfo findEntidadePrincipal() {
        Entidade entidade = getEntidadePrincipalObrigatoria();
        EntidadeInfo info = new EntidadeInfo();
        info.setId(entidade.getId());
        info.setDescricao(entidade.getNome());
        return info;
    }

    /** As findEntidadePrincipal, with the entity's CNPJ. */
    public EntidadeWithCnpjInfo findEntidadePrincipalWithCnpj() {
        Entidade entidade = getEntidadePrincipalObrigatoria();
        EntidadeWithCnpjInfo info = new EntidadeWithCnpjInfo();
        info.setId(entidade.getId());
        info.setDescricao(entidade.getNome());
        info.setCnpj(entidade.getCnpj());
        return info;
    }

    /** The main entity; empty when the tenant has none. */
    public Optional<Entidade> getEntidadePrincipal() {
        return Optional.ofNullable(entidadeRepository.findByEntidadeprincipal());
    }

    /** Id, name, CNPJ and state of the main entity; empty when the tenant has none. */
    public Optional<EntidadeDTO> getInfoEntidadePrincipal() {
        return getEntidadePrincipal().map(entidade -> {
            EntidadeDTO dto = new EntidadeDTO();
            dto.setId(entidade.getId());
            dto.setNome(entidade.getNome());
            dto.setCnpj(entidade.getCnpj());
            dto.setUnidadeFederacao(entidade.getUnidadeFederacao());
            return dto;
        });
    }

    public Optional<Entidade> findById(Long idEntidade) {
        return Objects.isNull(idEntidade) ? Optional.empty() : entidadeRepository.findById(idEntidade);
    }

    /** The entity's state abbreviation (e.g. "PR"); null for an unknown entity or one without UF. */
    public String getUfEntidade(Long idEntidade) {
        return findById(idEntidade).map(Entidade::getUnidadeFederacao).orElse(null);
    }

    /** True when the entity's state is Paraná ("PR", any case). */
    public boolean isEntidadeParana(Long idEntidade) {
        return UF_PARANA.equalsIgnoreCase(getUfEntidade(idEntidade));
    }

    private Entidade getEntidadePrincipalObrigatoria() {
        return getEntidadePrincipal()
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a entidade principal."));
    }
}
