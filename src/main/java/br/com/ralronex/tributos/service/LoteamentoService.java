package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.repository.LoteamentoRepository;

import org.springframework.stereotype.Service;

/**
 * CRUD of loteamentos, plus the look-ups by code and by distrito/setor/code that the Elogeo
 * integration uses.
 */
@Service
public class LoteamentoService extends CrudService<Loteamento, Long> {

    private final LoteamentoRepository loteamentoRepository;

    public LoteamentoService(LoteamentoRepository loteamentoRepository) {
        this.loteamentoRepository = loteamentoRepository;
    }

    /**
     * The loteamento with the given code; an unknown code answers 404.
     */
    public Loteamento findByLoteamento(Long loteamento) {
        return loteamentoRepository.findByLoteamento(loteamento)
                .orElseThrow(() -> RestException.notFound(String.format("Loteamento %d não encontrado.", loteamento)));
    }

    /**
     * Null when no loteamento of that code exists in the distrito and setor.
     */
    public Loteamento findBySetorDistritoDistritoAndSetorSetorAndLoteamento(String distrito, String setor, Long loteamento) {
        return loteamentoRepository.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(distrito, setor, loteamento);
    }
}
