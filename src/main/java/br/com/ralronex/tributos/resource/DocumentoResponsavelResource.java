/*
 * Mounts a read-only resource for document responsible parties at /api/documento-responsavel,
 * keyed by the composite DocumentoResponsavelId. Since the class has no fields,
 * @AllArgsConstructor yields only a no-argument constructor.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.DocumentoResponsavel;
import br.com.ralronex.tributos.domain.DocumentoResponsavelId;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documento-responsavel")
@AllArgsConstructor
public class DocumentoResponsavelResource extends ReadOnlyResource<DocumentoResponsavel, DocumentoResponsavelId> {
}
