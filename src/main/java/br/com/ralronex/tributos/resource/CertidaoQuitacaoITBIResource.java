/*
 * Generates ITBI clearance certificates through two endpoints: a GET that returns the certificate
 * PDF wrapped in an ImpressaoDTO, and a POST that returns its DocumentoDTO. Both pass the request
 * parameters to CertidaoQuitacaoITBIService, whose reply carries the document number, type and
 * exercise. Those three keys then fetch either the PDF or the document record of the principal
 * entity from ContextService. Before generating, the GET may replace the request's ITBI code with
 * the one stored on a matching ITBI record.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;
import br.com.ralronex.tributos.service.CertidaoQuitacaoITBIService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.ImobiliarioItbiService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.LoggerPrototype;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIResposta;

import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/certidaoquitacaoitbi")
public class CertidaoQuitacaoITBIResource implements LoggerPrototype {
	
	@Autowired
	private CertidaoQuitacaoITBIService certidaoQuitacaoITBIService;
    @Autowired
    private AisePdfService aisePdfService;
    @Autowired
    private DocumentoService documentoService;
    @Autowired
    private ContextService contextService;
    @Autowired
    private ImobiliarioItbiService imobiliarioItbiService;
	
    /**
     * Matches only requests carrying all six listed parameters. Other fields of the params object,
     * such as the ITBI code and cadastro geral, bind from the query too.
     */
    @GetMapping(params = { "exercicioITBI", "tipoCadastro", "cpfRequerente", "tipoRequerente", "requerente", "finalidade"} )
	public ImpressaoDTO geraCertidaoQuitacaoITBI(CertidaoQuitacaoITBIParams params) {
		if (Objects.nonNull(params)) {
			// The lookup runs only when both the code and cadastro geral are given. exercicioITBI
			// and tipoCadastro are unboxed here, so they must be non-null.
			if (Objects.nonNull(params.getCodigoITBI()) && Objects.nonNull(params.getCadastroGeral())) {
				Optional<ImobiliarioItbi> imobiliarioItbi = Optional.ofNullable(imobiliarioItbiService.
						findImobiliarioItbiByEntidadeAndExercicioAndNumeroAndTipoCadastroAndCadastroGeral(contextService.getEntidadePrincipal(),
						params.getExercicioITBI().longValue(), params.getCodigoITBI().longValue(),
						TipoCadastro.fromValue(params.getTipoCadastro().longValue()), params.getCadastroGeral()));
				// If a record is found and has a code, that code, narrowed to int, overwrites
				// params.codigoITBI; otherwise the request value stays.
				imobiliarioItbi.ifPresent(itbi -> Optional.ofNullable(itbi.getCodigoItbi()).
						map(Long::intValue).ifPresent(params::setCodigoITBI));
			}
		}
		// Generation always runs, whether or not the lookup above matched.
		GeraCertidaoQuitacaoITBIResposta itbi = certidaoQuitacaoITBIService.geraCertidaoQuitacaoITBI(params);
		return ImpressaoDTO.from(aisePdfService.fetchDocumento(itbi.getDocumento(), itbi.getTipoDocumento(), itbi.getExercicio()));
	}
	@PostMapping("/documento")
	public ResponseEntity<DocumentoDTO> geraCertidaoQuitacaoITBIOnline(@RequestBody CertidaoQuitacaoITBIParams params) {
		// Runs the same generation step, but answers with the stored document's DTO for the
		// principal entity instead of the PDF.
		GeraCertidaoQuitacaoITBIResposta itbi = certidaoQuitacaoITBIService.geraCertidaoQuitacaoITBI(params);
		return ResponseEntity.ok(documentoService.getDocumentoDTO(contextService.getEntidadePrincipal(), itbi.getExercicio(), itbi.getTipoDocumento(), itbi.getDocumento()));
	}
}
