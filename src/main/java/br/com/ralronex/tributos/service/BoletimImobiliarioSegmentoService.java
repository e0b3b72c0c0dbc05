/*
 * Reconciles the answer rows of a real-estate segment bulletin with incoming responses. Each
 * response's answer model is resolved by id, and the response is converted to an entity, then
 * merged with the stored rows keyed by the answer model's field and saved.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.repository.imobiliario.BoletimImobiliarioSegmentoRepository;
import br.com.ralronex.tributos.util.EloRequireNonNull;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BoletimImobiliarioSegmentoService extends CrudService<BoletimImobiliarioSegmento, Long> {

    private final BoletimImobiliarioSegmentoRepository boletimImobiliarioSegmentoRepository;

    public BoletimImobiliarioSegmentoService(BoletimImobiliarioSegmentoRepository boletimImobiliarioSegmentoRepository) {
        this.boletimImobiliarioSegmentoRepository = boletimImobiliarioSegmentoRepository;
    }

    public List<BoletimImobiliarioSegmento> findByIdImobiliarioSegmento(Long idImobiliarioSegmento) {
        return this.boletimImobiliarioSegmentoRepository.findByIdImobiliarioSegmento(idImobiliarioSegmento);
    }

    /**
     * The stored rows are loaded before the conversions, and the saveAll runs only after every
     * response has been resolved.
     */
    public void merge(List<BoletimElogeoDTO> respostas, long idImobiliarioSegmento) {
        var boletimSalvo = this.findByIdImobiliarioSegmento(idImobiliarioSegmento);
        var boletimAlterado = new ArrayList<BoletimImobiliarioSegmento>();

        respostas.stream()
                .map(respostaBoletim -> {
                    // One entity-manager lookup per response. The first unknown ModeloResposta id
                    // throws with that id in the message, so nothing is saved.
                    var modeloResposta = EloRequireNonNull.eloRequireNonNull(getEm().find(ModeloResposta.class, respostaBoletim.getResposta().getId()),
                            String.format("Modelo Resposta %s do Boletim Segmento não encontrado.", respostaBoletim.getResposta().getId()));
                    return respostaBoletim.toEntitySegmento(idImobiliarioSegmento, modeloResposta);
                }).forEach(boletimAlterado::add);

        // Stored and incoming rows are paired by the ModeloCampo of their answer model, and
        // BoletimImobiliarioSegmento::merge is the combining function passed in; the saveAll below
        // persists exactly the list ListUtils.merge returns.
        var merged = ListUtils.merge(boletimSalvo, boletimAlterado, boletimImobiliarioSegmento -> boletimImobiliarioSegmento.getModeloResposta().getModeloCampo(), BoletimImobiliarioSegmento::merge);

        this.boletimImobiliarioSegmentoRepository.saveAll(merged);

    }

    public void deleteByIdImobiliarioSegmento(Long idImobiliarioSegmento) {
        this.boletimImobiliarioSegmentoRepository.deleteByIdImobiliarioSegmento(idImobiliarioSegmento);
    }

}
