/*
 * Serves the exemptions attached to a general registration: the current list, the list as it stood
 * at a past instant, and create, update and delete of single exemptions. The current list and all
 * writes go through CadastroGeralIsencaoService. The dated lookup instead reads a historical
 * CadastroGeral from AuditService and returns that snapshot's exemption collection. Entities are
 * bound from and returned in request bodies as is, with no DTO layer.
 */
package br.com.ralronex.tributos.resource;

import static java.lang.String.format;
import static java.util.Objects.isNull;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.audit.AuditService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.service.CadastroGeralIsencaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

import javax.validation.Valid;

import org.springframework.data.domain.Sort;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-geral-isencao")
public class CadastroGeralIsencaoResource {

	private final CadastroGeralIsencaoService cadastroGeralIsencaoService;
	private final AuditService auditService;

	/**
	 * Spring injects both collaborators through this sole constructor; the fields are final and
	 * set only here.
	 */
	public CadastroGeralIsencaoResource(CadastroGeralIsencaoService cadastroGeralIsencaoService,
                                        AuditService auditService) {
		this.cadastroGeralIsencaoService = cadastroGeralIsencaoService;
		this.auditService = auditService;
	}

	@GetMapping(path = "/por-cadastro/{id}")
	public ResponseEntity<List<CadastroGeralIsencao>> findIsencoes(@PathVariable Long id, Sort sort) {
		// Sort is bound by Spring Data from the sort query parameters, for example sort=id,desc,
		// and handed to the service unchanged.
		return ResponseEntity.ok(cadastroGeralIsencaoService.findByCadastroGeralId(id, sort));
	}

	@GetMapping(path = "/por-cadastro/{id}/por-data")
	public ResponseEntity<List<CadastroGeralIsencao>> findIsencoes(@PathVariable Long id,
                                                                   @RequestParam("referenceDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime date) {

		// Same path prefix as the overload above plus the por-data suffix; the snapshot is the
		// whole registration, and only its exemption list is returned.
		var cadastro = auditService.getRecordAtDate(CadastroGeral.class, id, date);

		if (isNull(cadastro)) {
			throw RestException.notFound(format(
				"Não foi possível encontrar dados para o cadastro %d na data %s.",
				id,
				DateUtils.localDateTimeToStringFormatoBrasileiro(date)
			));
		}

		var isencoes = cadastro.getCadastroGeralIsencoes();
		// Sorts in place with the highest id first, so ids 3, 7, 5 come out as 7, 5, 3. This
		// reorders the list held by the snapshot itself, and each entry's id is unboxed for the
		// comparison, so every entry needs one.
		isencoes.sort(Comparator.comparingLong(CadastroGeralIsencao::getId).reversed());

		return ResponseEntity.ok(isencoes);
	}

	@PostMapping
	public ResponseEntity<CadastroGeralIsencao> save(@RequestBody @Valid CadastroGeralIsencao isencao) {
		return ResponseEntity.ok(cadastroGeralIsencaoService.create(isencao));
	}

	@PutMapping(path = "/{idIsencao}")
	public ResponseEntity<CadastroGeralIsencao> update(@RequestBody @Valid CadastroGeralIsencao isencao,
			@PathVariable Long idIsencao) {
		return ResponseEntity.ok(cadastroGeralIsencaoService.update(idIsencao, isencao));
	}

	@DeleteMapping(path = "/{idIsencao}")
	public ResponseEntity<Void> delete(@PathVariable Long idIsencao) {
		cadastroGeralIsencaoService.delete(idIsencao);
		return ResponseEntity.ok().build();
	}
}
