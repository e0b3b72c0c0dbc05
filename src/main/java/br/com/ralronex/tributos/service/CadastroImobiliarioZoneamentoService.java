/*
 * Provides CRUD for the zoneamentos linked to a cadastro imobiliário through CrudService, with
 * lookup by cadastro id and a check that stops the same zoneamento from being linked twice.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioZoneamento;
import br.com.ralronex.tributos.repository.CadastroImobiliarioZoneamentoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadastroImobiliarioZoneamentoService extends CrudService<CadastroImobiliarioZoneamento, Long> {

    private final CadastroImobiliarioZoneamentoRepository cadastroImobiliarioZoneamentoRepository;

    public List<CadastroImobiliarioZoneamento> findByCadastroImobiliario(Long idCadastroImobiliario) {
        return cadastroImobiliarioZoneamentoRepository.findByIdCadastroImobiliario(idCadastroImobiliario);
    }

    /**
     * Rejects a link whose zoneamento id is already linked to the same cadastro id, naming the
     * zoneamento's description in the message. The entity's zoneamento must be non-null here.
     */
    @Override
    protected void beforeInsert(CadastroImobiliarioZoneamento entity) {
        if (cadastroImobiliarioZoneamentoRepository.existsByIdCadastroImobiliarioAndZoneamentoId(entity.getIdCadastroImobiliario(), entity.getZoneamento().getId())) {
            throw new EloValidationException(String.format("O Zoneamento \"%s\" já está vinculado a este Cadastro Imobiliário.", entity.getZoneamento().getDescricao()));
        }
    }
}
