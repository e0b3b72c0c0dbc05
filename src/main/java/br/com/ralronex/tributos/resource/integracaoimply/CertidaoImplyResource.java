/*
 * Handles certificate (certidão) requests from the Imply integration: listing the purposes allowed
 * for a certificate type, and generating a certificate. Both endpoints read the current principal
 * entity from ContextService, and the purpose list also uses the current fiscal year from it.
 * Generation instead takes the year, document type and document number from the certificate
 * service's reply and uses them to fetch the mobile document DTO. A missing taxpayer record during
 * generation is reported as a not-found RestException.
 */
package br.com.ralronex.tributos.resource.integracaoimply;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.mobile.DocumentoMobileDTO;
import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.repository.projections.DocumentoFinalidadeProjection;
import br.com.ralronex.tributos.service.CertidaoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoFinalidadeService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/integracao-imply/certidao")
@Tag(name = "Certidão", description = "APIs de geração de certidões")
public class CertidaoImplyResource {

    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final ContextService contextService;
    private final CertidaoService certidaoService;
    private final DocumentoService documentoService;

    /**
     * Only matches requests that carry tipoCertidao; fromString turns the string into
     * TipoDocumentoEnum, and the purpose service filters on that enum's numeric code together with
     * the entity and current year, not on the string.
     */
    @Operation(summary = "Retorna as finalidades disponíveis para o tipo de certidão")
    @GetMapping(value = "/finalidades", params = "tipoCertidao")
    public ResponseEntity<List<DocumentoFinalidadeProjection>> getFinalidade(@Parameter(description = "Código da descrição do tipo de certidão (ex: certidaoContribuinte, certidaoCadMunicipal, certidaoDividaAtiva)") @RequestParam String tipoCertidao) {
        return ResponseEntity.ok(documentoFinalidadeService.getListDTO(contextService.getEntidadePrincipal(),
                contextService.getExercicioAtual(),
                TipoDocumentoEnum.fromString(tipoCertidao).getCodigo()));
    }

    @Operation(summary = "Gera uma certidão")
    @PostMapping
    public ResponseEntity<DocumentoMobileDTO> gerarCertidao(@RequestBody CertidaoParams params) {
        try {
            // Generation must finish first, because the document to return is identified only by
            // the exercício, type and number in its reply; the year therefore comes from this
            // reply and not from ContextService.
            GeraCertidaoResposta resposta = certidaoService.geraCertidao(params);
            return ResponseEntity.ok(documentoService.getDocumentoMobileDTO(contextService.getEntidadePrincipal(),
                    resposta.getExercicio(),
                    resposta.getTipoDocumento(),
                    resposta.getDocumento()));

        } catch (CadastroNaoEncontradoException e) {
            // Only CadastroNaoEncontradoException is translated, keeping its message and cause;
            // any other failure from either service propagates unchanged.
            throw RestException.notFound(e.getMessage(), e);
        }
    }
}
