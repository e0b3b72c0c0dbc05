package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.rural.BoletimRural;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.repository.rural.BoletimRuralRepository;
import br.com.ralronex.tributos.util.EloRequireNonNull;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Answers of the characteristics form (boletim) of a cadastro rural.
 */
@Service
public class BoletimRuralService extends CrudService<BoletimRural, Long> {

    private final BoletimRuralRepository repository;

    public BoletimRuralService(BoletimRuralRepository repository) {
        this.repository = repository;
    }

    public List<BoletimRural> findByIdCadastroRural(Long idCadastroRural) {
        return this.repository.findByIdCadastroRural(idCadastroRural);
    }

    /**
     * Combines the saved answers with one entity built per received answer. Matching is keyed by
     * the ModeloCampo of each answer's ModeloResposta; a match keeps its row and takes the new
     * answer, the others are added, and saved answers not received are left out of the save. An
     * unknown ModeloResposta aborts the merge before anything is saved.
     */
    public void merge(List<BoletimElogeoDTO> respostas, long idCadastroRural) {
        var boletimSalvo = this.findByIdCadastroRural(idCadastroRural);
        var boletimAlterado = new ArrayList<BoletimRural>();

        respostas.stream()
                .map(respostaBoletim -> {
                    var modeloResposta = EloRequireNonNull.eloRequireNonNull(getEm().find(ModeloResposta.class, respostaBoletim.getResposta().getId()),
                            String.format("Modelo Resposta %s do Boletim Rural não encontrado.", respostaBoletim.getResposta().getId()));
                    return respostaBoletim.toEntityRural(idCadastroRural, modeloResposta);
                }).forEach(boletimAlterado::add);

        var merged = ListUtils.merge(boletimSalvo, boletimAlterado, boletim -> boletim.getModeloResposta().getModeloCampo(), BoletimRural::merge);

        this.repository.saveAll(merged);
    }
}
