/*
 * Reads respostas through CustomRespostaRepository and returns them as Geomais DTOs, either as a
 * page or one at a time filtered by both id and funcionalidade. Unlike the sibling services, it
 * has no profile restriction and implements no interface.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CustomRespostaRepository;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class OxyRespostaGeomaisService {

    private final CustomRespostaRepository respostaRepository;

    public Page<ModeloRespostaGeomaisDTO> findAllResposta(Pageable pageable) {
        return respostaRepository.findAllRespostas(pageable).map(ModeloRespostaGeomaisDTO::from);
    }

    public ModeloRespostaGeomaisDTO findRespostaById(Long idResposta, FuncionalidadeCampo funcionalidade) {
        // A resposta that exists only under another funcionalidade counts as not found. The error
        // message calls funcionalidade.getValue(), so a null funcionalidade fails while the
        // message is built.
        return respostaRepository.findRespostaByIdAndFuncionalidade(idResposta, funcionalidade)
                .map(ModeloRespostaGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar o Modelo Resposta com o id '%d' e funcionalidade %s.",
                                idResposta, funcionalidade.getValue())));
    }
}
