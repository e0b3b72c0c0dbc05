/*
 * Serves installment tax entries under /api/debitos-parcelas-tributos, inheriting the read-only
 * endpoints and adding a query by debit id and tax. The query fetches the matching entities from
 * DebitoParcelaTributoService and maps each to a DebitoTributoConsultaParcelasDTO before returning
 * them.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.DebitoTributoConsultaParcelasDTO;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.repository.query.Param;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-parcelas-tributos")
public class DebitoParcelaTributoResource extends ReadOnlyResource<DebitoParcelaTributo, Long> {
	
	private final DebitoParcelaTributoService debitoParcelasTributoService;
	
	public DebitoParcelaTributoResource(DebitoParcelaTributoService debitoParcelasTributoService) {
		this.debitoParcelasTributoService = debitoParcelasTributoService;
	}
	
	/**
	 * The params condition requires both id and tributo in the query. Each entity is converted by
	 * DebitoTributoConsultaParcelasDTO.from in the order the service returns, and an empty result
	 * gives an empty list with status 200.
	 */
	@GetMapping(value = "/consulta", params = {"id", "tributo"})
    public ResponseEntity<List<DebitoTributoConsultaParcelasDTO>> findByDebitoParcelaDebitoIdAndTributo(
            @Param("id") Long id,
            @Param("tributo") String tributo) {
        return ResponseEntity.ok().body(
                this.debitoParcelasTributoService.findByDebitoParcelaDebitoIdAndTributo(id, tributo)
                        .stream()
                        .map(DebitoTributoConsultaParcelasDTO::from)
                        .collect(Collectors.toList()));
    }

}
