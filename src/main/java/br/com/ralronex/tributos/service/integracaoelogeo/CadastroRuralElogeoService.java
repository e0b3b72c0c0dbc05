/*
 * Registers a Spring service bean that only stores ten service collaborators passed to its
 * constructor. It declares no methods beyond that constructor and implements no interface, so none
 * of the CadastroRuralElogeo operations can be reached through it.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroRuralService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CadastroRuralElogeoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroRuralElogeoService.class);

    /**
     * Apart from ParametroGeralService, these are the same collaborators that
     * CadastroRuralElogeoServiceAbstract declares.
     */
    private final CadastroRuralService cadastroRuralService;
    private final DistritoService distritoService;
    private final SetorService setorService;
    private final BairroService bairroService;
    private final LoteamentoService loteamentoService;
    private final CondominioService condominioService;
    private final CadastroGeralService cadastroGeralService;
    private final LogradouroService logradouroService;
    private final ParametroGeralService parametroGeralService;
    private final SetorQuadraService setorQuadraService;

    /**
     * Spring supplies each argument by its type, so the parameter order, which differs from the
     * field order, only matters to code that calls this constructor directly.
     */
    public CadastroRuralElogeoService(ParametroGeralService parametroGeralService,
            SetorQuadraService setorQuadraService, DistritoService distritoService, SetorService setorService,
            BairroService bairroService, LoteamentoService loteamentoService, CondominioService condominioService,
            CadastroGeralService cadastroGeralService, CadastroRuralService cadastroRuralService,
            LogradouroService logradouroService) {
        // This is an explicit call to Object's constructor. Each assignment below then stores one
        // reference, with no copying or null checks.
        super();
        this.parametroGeralService = parametroGeralService;
        this.setorQuadraService = setorQuadraService;
        this.distritoService = distritoService;
        this.setorService = setorService;
        this.bairroService = bairroService;
        this.loteamentoService = loteamentoService;
        this.condominioService = condominioService;
        this.cadastroGeralService = cadastroGeralService;
        this.cadastroRuralService = cadastroRuralService;
        this.logradouroService = logradouroService;
    }

}
