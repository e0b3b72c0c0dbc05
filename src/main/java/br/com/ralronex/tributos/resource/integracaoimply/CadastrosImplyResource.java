/*
 * Returns a page of citizen taxpayer records (cadastro geral) for the Imply integration,
 * delegating the search to CadastroGeralCidadaoMobileService with a filter bound from query
 * parameters.
 */
package br.com.ralronex.tributos.resource.integracaoimply;

import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoFiltroDTO;
import br.com.ralronex.tributos.dto.itbi.CadastroGeralCidadaoMobileDTO;
import br.com.ralronex.tributos.service.mobile.CadastroGeralCidadaoMobileService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/integracao-imply/cadastros")
@Tag(name = "Cadastros", description = "APIs de consulta de cadastros")
public class CadastrosImplyResource {

    /**
     * Injected through the constructor that Lombok generates for final fields.
     */
    private final CadastroGeralCidadaoMobileService cadastroGeralCidadaoMobileService;

    @Operation(summary = "Retorna lista paginada de cadastros")
    @GetMapping
    public ResponseEntity<Page<CadastroGeralCidadaoMobileDTO>> getCadastrosCidadao(@Valid @ParameterObject CadastroGeralCidadaoFiltroDTO filtro, Pageable pageable) {
        return ResponseEntity.ok(cadastroGeralCidadaoMobileService.getCadastrosCidadao(filtro, pageable));
    }
}
