/*
 * Exposes endpoints under /api/elogeo/cadastro for listing, searching, reading, creating and
 * updating cadastros imobiliários. All the work is delegated to CadastroImobiliarioElogeo, and the
 * DTOs it builds are returned as they are. Create and update share saveGeomaisDTO and differ only
 * in a Boolean flag and the id: POST passes TRUE with a null id, and PUT passes FALSE with the id
 * from the path. Search comes in two forms: a free-text string on the list endpoint, and a
 * structured filter that CadastroGeralElogeoSearchDTO turns into an RSQL expression.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoSearchDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralPostGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.CadastroImobiliarioElogeo;

import io.swagger.annotations.ApiOperation;

import java.net.URI;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/cadastro")
public class CadastroGeralGeomaisResource {

  private final CadastroImobiliarioElogeo cadastroImobiliarioElogeo;

  public CadastroGeralGeomaisResource(CadastroImobiliarioElogeo cadastroImobiliarioElogeo) {
    this.cadastroImobiliarioElogeo = cadastroImobiliarioElogeo;
  }

  @ApiOperation("Retorna uma lista de todos os cadastros imobiliários")
  @GetMapping
  public ResponseEntity<Page<CadastroGeralGeomaisDTO>> findAllDTO(Pageable page,
    @RequestParam(value = "search", defaultValue = "", required = false) String search) {
    // An absent search parameter arrives as the empty string, never null, so the service always
    // receives a non-null value.
    return ResponseEntity.ok(cadastroImobiliarioElogeo.findAllGeomaisDTO(page, search));
  }

  @ApiOperation("Retorna um cadastro imobiliário em específico")
  @GetMapping("/imobiliario/{cadastroGeral}")
  public ResponseEntity<CadastroGeralGeomaisDTO> findByCadastroGeralGeomaisDTO(@PathVariable Long cadastroGeral) {
    return ResponseEntity.ok(cadastroImobiliarioElogeo.findByCadastroGeralGeomaisDTO(cadastroGeral));
  }

  @ApiOperation("Altera um cadastro imobiliário existente")
  @PutMapping("/{cadastroGeral}")
  public ResponseEntity<CadastroGeralGeomaisDTO> update(@PathVariable Long cadastroGeral,
    @RequestBody @Valid CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO) {
    // @Valid checks the body before this line runs; FALSE together with cadastroGeral marks the
    // call as an update of that record.
    return ResponseEntity.ok(cadastroImobiliarioElogeo.saveGeomaisDTO(cadastroGeralPostGeomaisDTO, Boolean.FALSE, cadastroGeral));
  }

  @ApiOperation("Grava um novo cadastro imobiliário")
  @PostMapping
  public ResponseEntity<CadastroGeralGeomaisDTO> save(@RequestBody @Valid CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO) {
    // The Location header is built from an empty URI, so the 201 response points at no resource
    // and the created record appears only in the body.
    return ResponseEntity.created(URI.create("")).body(cadastroImobiliarioElogeo.saveGeomaisDTO(cadastroGeralPostGeomaisDTO,
      Boolean.TRUE, null));
  }

  @ApiOperation("Retorna se um cadastro imobiliário em específico existe")
  @GetMapping("/imobiliario/{cadastroGeral}/exists")
  public ResponseEntity<CadastroGeralExistsElogeoDTO> exists(@PathVariable Long cadastroGeral) {
    // Existence is reported in a DTO body with status 200, not through the HTTP status code.
    return ResponseEntity.ok(cadastroImobiliarioElogeo.exists(cadastroGeral));
  }

  @ApiOperation("Faz uma pesquisa específica pelos campos distrito, setor, quadra, lote, unidade, data de inclusão "
      + "e data de alteração")
  @GetMapping("/imobiliario/pesquisa")
  public ResponseEntity<Page<CadastroGeralGeomaisDTO>> findByRSQL(
    @Valid CadastroGeralElogeoSearchDTO request,
    Pageable pageable
  ) {
    // Query parameters bind into the search DTO and are validated first; toRsqlSearch then builds
    // the filter string, which is passed on together with the paging.
    return ResponseEntity.ok(cadastroImobiliarioElogeo.findByRSQL(request.toRsqlSearch(), pageable));
  }

}
