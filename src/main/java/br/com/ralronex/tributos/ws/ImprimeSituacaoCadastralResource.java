/*
 * Offers two GET endpoints under /api/imprimir-situacaocadastral that return the same kind of
 * report, chosen by how the registration is identified. Both bind query parameters into one
 * ImprimeSituacaoCadastralEnvio and wrap the AisePdfService result in an ImpressaoDTO.
 */
package br.com.ralronex.tributos.ws;

import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.ImprimeSituacaoCadastralEnvio;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imprimir-situacaocadastral")
public class ImprimeSituacaoCadastralResource {

    private final AisePdfService aisePdfService;

    public ImprimeSituacaoCadastralResource(AisePdfService aisePdfService) {
        this.aisePdfService = aisePdfService;
    }

    /**
     * This mapping requires both tipoCadastro and cadastroGeral to be present. A request to
     * /cadastro lacking either one does not match this handler.
     */
    @GetMapping(value = "/cadastro", params = { "tipoCadastro", "cadastroGeral" })
    public ImpressaoDTO imprimeSituacaoCadastralByCadastro(ImprimeSituacaoCadastralEnvio params) {
        return ImpressaoDTO.from(aisePdfService.fetchSituacaoCadastralByCadastro(params.getTipoCadastro(), params.getCadastroGeral()));
    }

    /**
     * This mapping requires both tipoPessoa and cnpjCpf. It reuses the same envio class as
     * /cadastro, so the fields the other endpoint needs simply stay null here.
     */
    @GetMapping(value = "/cnpjcpf", params = { "tipoPessoa", "cnpjCpf" })
    public ImpressaoDTO imprimeSituacaoCadastralByCnpj(ImprimeSituacaoCadastralEnvio params) {
        return ImpressaoDTO.from(aisePdfService.fetchSituacaoCadastralByCnpj(params.getTipoPessoa(), params.getCnpjCpf()));
    }

}
