package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Exposes Alternativa entities as ModeloRespostaElogeoDTO. Data access comes from ReadOnlyService,
 * so there are no injected dependencies.
 */
@Profile("!onpremise")
@Service
public class OxyRespostaElogeoService extends ReadOnlyService<Alternativa, Long> implements RespostaElogeoService {

    @Override
    public Page<ModeloRespostaElogeoDTO> findAllResposta(Pageable pageable) {
        return this.findAll(pageable).map(ModeloRespostaElogeoDTO::from);
    }

    @Override
    public ModeloRespostaElogeoDTO findRespostaById(Long id) {
        // An unknown id throws EloValidationException. It never returns null.
        return this.findById(id)
                .map(ModeloRespostaElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Modelo Resposta com o id '%d'.", id)));
    }


}
