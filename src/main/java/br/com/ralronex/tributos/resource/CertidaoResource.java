/*
 * Generates certificates from CertidaoParams and returns them either as a PDF wrapped in
 * ImpressaoDTO or as a DocumentoMobileDTO. Both endpoints run the same generation, then look up
 * the result by document number, type and exercise. A CadastroNaoEncontradoException becomes
 * RestException.notFound, and any other exception passes through unchanged.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.mobile.DocumentoMobileDTO;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.service.CertidaoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/certidao")
@RequiredArgsConstructor
public class CertidaoResource {

    private final CertidaoService certidaoService;
    private final AisePdfService aisePdfService;
    private final DocumentoService documentoService;
    private final ContextService contextService;

    @PostMapping()
    public ImpressaoDTO imprimirCertidao(@RequestBody CertidaoParams params) {
        try {
            GeraCertidaoResposta resposta = certidaoService.geraCertidao(params);
            // The reply's document number, type and exercise identify the generated PDF to fetch.
            return ImpressaoDTO.from(aisePdfService.fetchDocumento(resposta.getDocumento(), resposta.getTipoDocumento(), resposta.getExercicio()));
        } catch (CadastroNaoEncontradoException e) {
            throw RestException.notFound(e.getMessage(), e);
        }
    }

    /**
     * Mobile variant: the same generation, answered with the principal entity's document record
     * instead of the PDF.
     */
    @PostMapping(path = "/gera")
    public DocumentoMobileDTO gerarCertidao(@RequestBody CertidaoParams params) {
        try {
            GeraCertidaoResposta resposta = certidaoService.geraCertidao(params);
          return documentoService.getDocumentoMobileDTO(contextService.getEntidadePrincipal(), resposta.getExercicio(), resposta.getTipoDocumento(), resposta.getDocumento());
        } catch (CadastroNaoEncontradoException e) {
            throw RestException.notFound(e.getMessage(), e);
        }
    }

}
