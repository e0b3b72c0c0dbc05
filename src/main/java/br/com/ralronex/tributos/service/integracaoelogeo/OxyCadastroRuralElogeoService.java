/*
 * Implements the answer hooks of CadastroRuralElogeoServiceAbstract for rural registries, and is
 * active only outside the onpremise profile. Reading builds the DTO from the registry plus the
 * answers returned by getRespostasFromRural. Saving happens in two steps. prepareElogeoToSave
 * converts the request's boletim into rural answers attached to the incoming entity and, for an
 * update, merges that entity into the stored one. mergeBoletins later saves the answers held by
 * the registry it receives. Answer ids come only from the request, with no reuse by field.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralPostElogeoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoAlternativaRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.RespostaRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroRuralService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.List;
import java.util.Objects;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!onpremise")
public class OxyCadastroRuralElogeoService extends CadastroRuralElogeoServiceAbstract {

    /**
     * Reads the rural answers for the DTO and saves them after the merge.
     */
    private final RespostaRepository respostaRepository;
    private final CampoAlternativaRepository campoAlternativaRepository;
    private final CampoRepository campoRepository;

    public OxyCadastroRuralElogeoService(CadastroGeralService cadastroGeralService,
                                         CadastroRuralService cadastroRuralService,
                                         DistritoService distritoService,
                                         SetorService setorService,
                                         BairroService bairroService,
                                         SetorQuadraService setorQuadraService,
                                         LogradouroService logradouroService,
                                         LoteamentoService loteamentoService,
                                         CondominioService condominioService, RespostaRepository respostaRepository,
                                         CampoAlternativaRepository campoAlternativaRepository,
                                         CampoRepository campoRepository) {
        // Only the three answer repositories stay here; the base receives the rest, and
        // cadastroRuralService, used below, is inherited from it.
        super(cadastroGeralService, cadastroRuralService, distritoService, setorService, bairroService, setorQuadraService,
                logradouroService, loteamentoService, condominioService);
        this.respostaRepository = respostaRepository;
        this.campoAlternativaRepository = campoAlternativaRepository;
        this.campoRepository = campoRepository;
    }

    @Override
    protected CadastroRuralElogeoDTO entityToElogeoDTO(CadastroRural cadastroRural) {
        List<RespostaDTO> boletim = respostaRepository.getRespostasFromRural(cadastroRural.getId());

        CadastroRuralElogeoDTO cadastroRuralElogeoDTO = CadastroRuralElogeoDTO.oxyFrom(cadastroRural, boletim);

        return cadastroRuralElogeoDTO;
    }

    /**
     * Answers are built and added to cadastroRuralToSave before the update branch runs, so they
     * travel with it into mergeElogeo. The request's boletim must be non-null, and novoCadastro is
     * unboxed, so it must not be null. A new registry, or one without cadastro geral, is returned
     * with its answers added. Otherwise the stored registry is fetched by cadastro geral and the
     * merge result is returned, and EloValidationException is thrown if none exists.
     */
    @Override
    protected CadastroRural prepareElogeoToSave(CadastroRural cadastroRuralToSave,
                                                Boolean novoCadastro,
                                                CadastroRuralPostElogeoDTO cadastroRuralPostElogeoDTO) {

        cadastroRuralPostElogeoDTO.getBoletim().stream()
                .map(respostaBoletim -> {
                    Alternativa alternativa = null;
                    Campo campo = null;
                    if (Objects.nonNull(respostaBoletim.getResposta().getCodigo())) {
                        alternativa = findAlternativa(respostaBoletim);
                    }
                    if (Objects.nonNull(respostaBoletim.getResposta().getCampo())) {
                        campo = findCampo(respostaBoletim);
                    }
                    // The answer id is taken from the request only; an answer sent without id
                    // carries null.
                    return respostaBoletim.toEntityRespostaRural(cadastroRuralToSave, alternativa, campo, respostaBoletim.getResposta().getId());
                })
                .forEach(cadastroRuralToSave.getRespostasRurais()::add);

        if (!novoCadastro && cadastroRuralToSave.getCadastroGeral() != null) {
            CadastroRural cadastroRuralFound = cadastroRuralService.findByCadastroGeral(cadastroRuralToSave.getCadastroGeral())
                    .orElseThrow(() -> new EloValidationException("Cadastro Rural não encontrado"));
            return cadastroRuralFound.mergeElogeo(cadastroRuralToSave);
        }
        return cadastroRuralToSave;
    }

    /**
     * The request DTO is not read here. Whatever answers the registry holds after preparation and
     * merge are written in one saveAll call.
     */
    @Override
    protected void mergeBoletins(CadastroRuralPostElogeoDTO cadastroRuralPostElogeoDTO, CadastroRural cadastroRural) {
        respostaRepository.saveAll(cadastroRural.getRespostasRurais());
    }

    /**
     * Looks the field up by the id sent in the DTO and reports the DTO's codigo when none exists.
     */
    protected Campo findCampo(BoletimElogeoDTO respostaBoletim) {
        return campoRepository.findById(respostaBoletim.getResposta().getCampo().getId())
                .orElseThrow(() -> new EloValidationException(String.format("Campo %s do Boletim não encontrado.", respostaBoletim.getResposta().getCampo().getCodigo())));
    }

    /**
     * The answer's codigo is used as the Alternativa id, and a missing one fails with
     * EloValidationException.
     */
    protected Alternativa findAlternativa(BoletimElogeoDTO respostaBoletim) {
        return campoAlternativaRepository.findById(respostaBoletim.getResposta().getCodigo())
                .orElseThrow(() -> new EloValidationException(String.format("Alternativa %s do Boletim não encontrado.", respostaBoletim.getResposta().getCodigo())));
    }
}
