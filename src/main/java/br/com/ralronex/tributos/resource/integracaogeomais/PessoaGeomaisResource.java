/*
 * Serves pessoas under /api/elogeo/pessoa, reading them through PessoaService and converting each
 * one with PessoaGeomaisDTO::from before it leaves the controller. The list keeps the page
 * metadata while mapping its content. The lookup by id turns an absent pessoa into an
 * EloValidationException carrying the requested id.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.PessoaGeomaisDTO;
import br.com.ralronex.tributos.service.PessoaService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/pessoa")
public class PessoaGeomaisResource {
    private final PessoaService pessoaService;

    public PessoaGeomaisResource(PessoaService pessoaService) {
        this.pessoaService = pessoaService;
    }

    @ApiOperation("Retorna uma lista de pessoas")
    @GetMapping
    public ResponseEntity<Page<PessoaGeomaisDTO>> findAll(Pageable page) {
        // Page.map converts only the content of the page, so the total count, page number and size
        // from the service result are kept.
        Page<PessoaGeomaisDTO> pessoas = pessoaService.findAll(page).map(PessoaGeomaisDTO::from);
        return ResponseEntity.ok(pessoas);
    }

    @ApiOperation("Retorna uma pessoa em específico")
    @GetMapping("/{id}")
    public ResponseEntity<PessoaGeomaisDTO> findById(@PathVariable Long id){
        // findById yields an Optional; when it is empty the exception is thrown, and with id 7 the
        // message reads: Não foi possível encontrar a Pessoa com o id '7'.
        PessoaGeomaisDTO pessoaGeomaisDTO = pessoaService.findById(id).map(PessoaGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Pessoa com o id '%d'.", id)));

        return ResponseEntity.ok(pessoaGeomaisDTO);
    }
}
