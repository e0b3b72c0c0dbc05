/*
 * Manages the people linked to a Documento over REST, beyond what CrudResource provides: removing
 * a link, adding a person and marking one link as principal. Each endpoint unpacks ids from its
 * request and hands them to DocumentoPessoaService. The add and principal endpoints return the
 * changed Documento converted to a DocumentoDTO.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AdicionaCDAProprietarioDTO;
import br.com.ralronex.tributos.dto.documento.cda.DeleteCDAProprietarioDTO;
import br.com.ralronex.tributos.record.DefinirCdaProprietarioPrincipalRecord;
import br.com.ralronex.tributos.service.DocumentoPessoaService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documentos-pessoas")
public class DocumentoPessoaResource extends CrudResource<DocumentoPessoa, Long> {

    private final DocumentoPessoaService documentoPessoaService;

    public DocumentoPessoaResource(DocumentoPessoaService documentoPessoaService) {
        this.documentoPessoaService = documentoPessoaService;
    }

    /**
     * Both ids arrive as query parameters bound onto the DTO rather than as a body, and this
     * mapping is chosen only when both are present. The removal runs in one transaction and
     * answers 204 with no body.
     */
    @Transactional
    @DeleteMapping(params = {"idDocumento", "idDocumentoPessoa"})
    public ResponseEntity<Void> removerPessoa(DeleteCDAProprietarioDTO deleteCDAProprietarioDTO) {
        documentoPessoaService.removePessoa(deleteCDAProprietarioDTO.getIdDocumento(),
                deleteCDAProprietarioDTO.getIdDocumentoPessoa());
        return ResponseEntity.noContent().build();
    }

    /**
     * The body is validated before the service runs. It names the person by idPessoa, and the
     * service returns the Documento that person was added to.
     */
    @PostMapping("/add")
    public ResponseEntity<DocumentoDTO> adicionarPessoa(
            @Valid @RequestBody AdicionaCDAProprietarioDTO adicionaCDAProprietarioDTO) {
        Documento documento = documentoPessoaService
                .adicionarPessoaAoDocumento(adicionaCDAProprietarioDTO.getIdDocumento(),
                        adicionaCDAProprietarioDTO.getIdPessoa());
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }

    /**
     * Unlike adding, this takes idDocumentoPessoa, the id of a DocumentoPessoa link, rather than a
     * person id; the body is validated first.
     */
    @PutMapping("/definir-principal")
    public ResponseEntity<DocumentoDTO> definirPrincipal(
            @Valid @RequestBody DefinirCdaProprietarioPrincipalRecord cdaProprietarioPrincipalRecord) {
        Documento documento = documentoPessoaService
                .definirPrincipal(cdaProprietarioPrincipalRecord.idDocumento(),
                        cdaProprietarioPrincipalRecord.idDocumentoPessoa());
        return ResponseEntity.ok(DocumentoDTO.from(documento));
    }
}
