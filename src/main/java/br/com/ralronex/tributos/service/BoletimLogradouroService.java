package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.BoletimLogradouro;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.repository.BoletimLogradouroRepository;
import br.com.ralronex.tributos.util.EloRequireNonNull;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Answers of the characteristics form (boletim) of a street frontage (logradouro testada).
 */
@Service
public class BoletimLogradouroService extends CrudService<BoletimLogradouro, Long> {

    private final BoletimLogradouroRepository repository;

    public BoletimLogradouroService(BoletimLogradouroRepository repository) {
        this.repository = repository;
    }

    public List<BoletimLogradouro> findByIdLogradouroTestada(Long idLogradouroTestada) {
        return this.repository.findByIdLogradouroTestada(idLogradouroTestada);
    }

    /**
     * Combines the saved answers with one entity built per received answer. Matching is keyed by
     * the ModeloCampo of each answer's ModeloResposta; a match keeps its row and takes the new
     * answer, the others are added, and saved answers not received are left out of the save. An
     * unknown ModeloResposta aborts the merge before anything is saved.
     */
    public void merge(List<BoletimElogeoDTO> respostas, long idLogradouroTestada) {
        var boletimSalvo = this.findByIdLogradouroTestada(idLogradouroTestada);
        var boletimAlterado = new ArrayList<BoletimLogradouro>();

        respostas.stream()
                .map(respostaBoletim -> {
                    var modeloResposta = EloRequireNonNull.eloRequireNonNull(getEm().find(ModeloResposta.class, respostaBoletim.getResposta().getId()),
                            String.format("Modelo Resposta %s do Boletim Logradouro não encontrado.", respostaBoletim.getResposta().getId()));
                    return respostaBoletim.toEntityLogradouro(idLogradouroTestada, modeloResposta);
                }).forEach(boletimAlterado::add);

        var merged = ListUtils.merge(boletimSalvo, boletimAlterado, boletim -> boletim.getModeloResposta().getModeloCampo(), BoletimLogradouro::merge);

        this.repository.saveAll(merged);
    }
}
