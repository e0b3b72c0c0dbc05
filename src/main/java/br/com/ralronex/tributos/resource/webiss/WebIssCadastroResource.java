/*
 * Read-only endpoints for WebIss. One looks up mobiliary registrations by a document number; the
 * other lists the document numbers changed or added in a time window. Each endpoint hands its
 * inputs directly to the service and wraps the result in a 200 response.
 */
package br.com.ralronex.tributos.resource.webiss;

import br.com.ralronex.tributos.dto.webiss.CadastroPessoaJuridicaWebIssDTO;
import br.com.ralronex.tributos.service.webiss.CadastroMobiliarioWebIssService;

import io.swagger.v3.oas.annotations.Operation;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/webiss/cadastro")
@RequiredArgsConstructor
public class WebIssCadastroResource {

	private final CadastroMobiliarioWebIssService cadastroMobiliarioWebIssService;

    @Operation(summary = "Retorna uma lista de cadastro Mobiliário baseado em um CNPJ")
	@GetMapping("/{cnpjCpf}")
	public ResponseEntity<List<CadastroPessoaJuridicaWebIssDTO>> findByCadastroGeralWebIss(@PathVariable String cnpjCpf) {
		return ResponseEntity.ok(this.cadastroMobiliarioWebIssService.findCadastroMobiliarioByCnpj(cnpjCpf));
	}

    @Operation(summary = "Retorna uma lista de CNPJs alterados ou incluídos no périodo informado")
	@GetMapping("/alterados-incluidos")
	public ResponseEntity<List<String>> findCadastroMobiliarioAlteradosOuIncluidos(
			@RequestParam("dataInicial") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime dataHoraInicial,
			@RequestParam("dataFinal") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime dataHoraFinal
	) {
		return ResponseEntity.ok(this.cadastroMobiliarioWebIssService.findCadastroGeralAlteradosWebIss(dataHoraInicial, dataHoraFinal));
	}

}
