/*
 * Exposes laudo endpoints under /api/laudoavaliacao and delegates generation, batch documents,
 * value calculation and debit creation to LaudoAvaliacaoService. Printing is a two-step chain: the
 * service generates the laudo and returns a document reference, which AisePdfService fetches and
 * ImpressaoDTO wraps. Past avaliações are read directly from IntegracaoItbiRepository instead of
 * through the service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.AvaliacaoDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.ParamGeraDebitoLaudoDTO;
import br.com.ralronex.tributos.dto.ValoresLaudoDTO;
import br.com.ralronex.tributos.repository.IntegracaoItbiRepository;
import br.com.ralronex.tributos.service.LaudoAvaliacaoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoResposta;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/laudoavaliacao")
public class LaudoAvaliacaoResource  {

	private final IntegracaoItbiRepository itbiRepository;

	private final LaudoAvaliacaoService laudoAvaliacaoService;

	private final AisePdfService aisePdfService;

	public LaudoAvaliacaoResource(
		IntegracaoItbiRepository itbiRepository,
		LaudoAvaliacaoService laudoAvaliacaoService,
		AisePdfService aisePdfService
	) {
		this.itbiRepository = itbiRepository;
		this.laudoAvaliacaoService = laudoAvaliacaoService;
		this.aisePdfService = aisePdfService;
	}

	/**
	 * cadastroGeral has no annotation, so Spring binds it from a query parameter of the same name
	 * and passes null when that parameter is absent. The documento, tipoDocumento and exercicio
	 * from the generation response together identify the PDF to fetch.
	 */
	@GetMapping
	public ImpressaoDTO imprimeLaudoAvaliacao(Long cadastroGeral) {
		GeraLaudoAvaliacaoResposta resposta = this.laudoAvaliacaoService.geraLaudoAvaliacao(cadastroGeral);
		return ImpressaoDTO.from(this.aisePdfService.fetchDocumento(resposta.getDocumento(), resposta.getTipoDocumento(), resposta.getExercicio()));
	}

	@PostMapping("/documento")
	public ResponseEntity<List<DocumentoDTO>> geraDocumentoLoteLaudoAvaliacao(@RequestBody List<DocumentoDTO> listCadastro) {
		return ResponseEntity.ok(this.laudoAvaliacaoService.gerarDocumentoLoteLaudoAvaliacao(listCadastro));
	}

	@PostMapping("/valor")
	public ValoresLaudoDTO calculaValoresLaudos(@RequestBody List<Long> listCadastroGeral) {
		return this.laudoAvaliacaoService.calcularValorLaudo(listCadastroGeral);
	}

	@PostMapping("/debito")
	public GerarDebitoResponseDTO geraDebito(@RequestBody ParamGeraDebitoLaudoDTO param) {
		return this.laudoAvaliacaoService.gerarDebito(param);
	}

	/**
	 * All three parameters are required. The full list is loaded and then cut to its first maxSize
	 * entries in repository order. For example, five avaliações with maxSize 3 return the first
	 * three, maxSize 0 returns an empty list, and a negative maxSize makes Stream.limit throw
	 * IllegalArgumentException.
	 */
	@GetMapping("/avaliacoesaise")
	public ResponseEntity<List<AvaliacaoDTO>> getAvaliacoes(
			@RequestParam("tipocadastro") Long tipoCadastro,
			@RequestParam("cadastro") Long cadastro,
			@RequestParam("maxSize") Long maxSize
	) {
		List<AvaliacaoDTO> result = this.itbiRepository.findAllLaudoAvaliacao(tipoCadastro, cadastro).stream().limit(maxSize).collect(Collectors.toList());
		return ResponseEntity.ok(result);
	}


}
