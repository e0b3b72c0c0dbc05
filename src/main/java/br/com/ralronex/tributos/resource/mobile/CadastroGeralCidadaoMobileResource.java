/*
 * Lets the mobile client search citizen cadastros with a filter object sent as the POST body,
 * returning one page of CadastroGeralCidadaoMobileDTO built by the injected service.
 */
package br.com.ralronex.tributos.resource.mobile;

import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoFiltroDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoMobileDTO;
import br.com.ralronex.tributos.service.mobile.CadastroGeralCidadaoMobileService;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mobile/cadastros")
@AllArgsConstructor
public class CadastroGeralCidadaoMobileResource {

	private final CadastroGeralCidadaoMobileService cadastroGeralCidadaoMobileService;

	@PostMapping(path = "/search")
	public ResponseEntity<Page<CadastroGeralCidadaoMobileDTO>> getCadastrosCidadao(@RequestBody @Valid CadastroGeralCidadaoFiltroDTO filtro, Pageable pageable) {
		return ResponseEntity.ok().body(this.cadastroGeralCidadaoMobileService.getCadastrosCidadao(filtro, pageable));
	}
}
