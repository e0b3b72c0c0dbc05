package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.repository.imobiliario.BoletimImobiliarioTerrenoRepository;
import br.com.ralronex.tributos.util.EloRequireNonNull;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Answers of the land characteristics form (boletim do terreno) of a cadastro imobiliário.
 */
@Service
public class BoletimImobiliarioTerrenoService extends CrudService<BoletimImobiliarioTerreno, Long> {

    private final BoletimImobiliarioTerrenoRepository repository;

    public BoletimImobiliarioTerrenoService(BoletimImobiliarioTerrenoRepository repository) {
        this.repository = repository;
    }

    public List<BoletimImobiliarioTerreno> findByIdCadastroImobiliario(Long idCadastroImobiliario) {
        return this.repository.findByIdCadastroImobiliario(idCadastroImobiliario);
    }

    /**
     * Combines the saved answers with one entity built per received answer. Matching is keyed by
     * the ModeloCampo of each answer's ModeloResposta; a match keeps its row and takes the new
     * answer, the others are added, and saved answers not received are left out of the save. An
     * unknown ModeloResposta aborts the merge before anything is saved.
     */
    public void merge(List<BoletimElogeoDTO> respostas, long idCadastroImobiliario) {
        var boletimSalvo = this.findByIdCadastroImobiliario(idCadastroImobiliario);
        var boletimAlterado = new ArrayList<BoletimImobiliarioTerreno>();

        respostas.stream()
                .map(respostaBoletim -> {
                    var modeloResposta = EloRequireNonNull.eloRequireNonNull(getEm().find(ModeloResposta.class, respostaBoletim.getResposta().getId()),
                            String.format("Modelo Resposta %s do Boletim Terreno não encontrado.", respostaBoletim.getResposta().getId()));
                    return respostaBoletim.toEntityTerreno(idCadastroImobiliario, modeloResposta);
                }).forEach(boletimAlterado::add);

        var merged = ListUtils.merge(boletimSalvo, boletimAlterado, boletim -> boletim.getModeloResposta().getModeloCampo(), BoletimImobiliarioTerreno::merge);

        this.repository.saveAll(merged);
    }
}
