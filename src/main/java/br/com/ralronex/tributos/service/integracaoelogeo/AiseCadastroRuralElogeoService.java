/*
 * Fills the on-premise hooks of the abstract rural register service for the geo integration. It
 * reads a rural register with its boletim records into a DTO and resolves an incoming register
 * against the stored one before saving. After saving, it merges the incoming boletim into the
 * saved register. There are no segments or frontages here, so a single boletim list keyed by
 * register id is read and merged.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.rural.BoletimRural;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralPostElogeoDTO;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.BoletimRuralService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroRuralService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("onpremise")
public class AiseCadastroRuralElogeoService extends CadastroRuralElogeoServiceAbstract {

    /**
     * The only service kept in this subclass; it reads and merges boletim records by rural
     * register id.
     */
    private final BoletimRuralService boletimRuralService;

    public AiseCadastroRuralElogeoService(
            CadastroGeralService cadastroGeralService,
            CadastroRuralService cadastroRuralService,
            DistritoService distritoService,
            SetorService setorService,
            BairroService bairroService, SetorQuadraService
                    setorQuadraService,
            LogradouroService logradouroService,
            LoteamentoService loteamentoService,
            CondominioService condominioService,
            ParametroGeralService parametroGeralService,
            BoletimRuralService boletimRuralService
    ) {
        // The base class receives nine of the injected services, and boletimRuralService is kept
        // here.
        super(
                cadastroGeralService,
                cadastroRuralService,
                distritoService,
                setorService,
                bairroService,
                setorQuadraService,
                logradouroService,
                loteamentoService,
                condominioService
        );
        this.boletimRuralService = boletimRuralService;
    }

    @Override
    protected CadastroRuralElogeoDTO entityToElogeoDTO(CadastroRural cadastroRural) {
        // Loads every boletim row of the register by its id and passes the rows to the DTO factory
        // together with the entity.
        List<BoletimRural> boletimRural = boletimRuralService.findByIdCadastroRural(cadastroRural.getId());

        CadastroRuralElogeoDTO cadastroRuralElogeoDTO = CadastroRuralElogeoDTO.from(cadastroRural, boletimRural);

        return cadastroRuralElogeoDTO;

    }

    @Override
    protected CadastroRural prepareElogeoToSave(CadastroRural cadastroRuralToSave, Boolean novoCadastro,
                                                CadastroRuralPostElogeoDTO cadastroRuralPostElogeoDTO) {
        // Only an existing register, with novoCadastro false and a cadastroGeral present, is
        // resolved against storage. Any other register passes through unchanged.
        if (!novoCadastro && cadastroRuralToSave.getCadastroGeral() != null) {
            // This lookup returns an Optional, so an empty result goes straight to orElseThrow.
            // Unlike the real-estate message, this error does not include the register number.
            CadastroRural cadastroRuralFound = cadastroRuralService.findByCadastroGeral(
                            cadastroRuralToSave.getCadastroGeral()
                    )
                    .orElseThrow(() -> new EloValidationException("Cadastro Rural não encontrado"));
            // The stored entity takes the incoming values through mergeElogeo and is returned
            // instead of the incoming entity.
            return cadastroRuralFound.mergeElogeo(cadastroRuralToSave);
        }
        return cadastroRuralToSave;
    }

    @Override
    protected void mergeBoletins(CadastroRuralPostElogeoDTO cadastroRuralPostElogeoDTO, CadastroRural saved) {
        // Uses the saved register's id, so it needs the entity after it has been persisted.
        boletimRuralService.merge(
                cadastroRuralPostElogeoDTO.getBoletim(),
                saved.getId()
        );
    }
}
