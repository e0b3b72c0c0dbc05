/*
 * Serves ITBI records read-only under /api/elogeo/itbi as a paged list and by id. Both endpoints
 * fetch entities from ImobiliarioItbiService and pass each through entityToElogeoDTO. That method
 * builds the base DTO, then fills its proprietor list, looking up each proprietor's Vinculo
 * through VinculoService.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ImobiliarioItbiElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ProprietarioItbiElogeoDTO;
import br.com.ralronex.tributos.service.ImobiliarioItbiService;
import br.com.ralronex.tributos.service.VinculoService;

import io.swagger.v3.oas.annotations.Operation;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/itbi")
public class ImobiliarioItbiElogeoResource {

    private final ImobiliarioItbiService imobiliarioItbiService;
    private final VinculoService vinculoService;

    public ImobiliarioItbiElogeoResource(ImobiliarioItbiService imobiliarioItbiService, VinculoService VinculoService) {
        this.imobiliarioItbiService = imobiliarioItbiService;
        this.vinculoService = VinculoService;
    }

    @Operation(summary = "Retorna uma lista de itbi´s")
    @GetMapping
    public ResponseEntity<Page<ImobiliarioItbiElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // entityToElogeoDTO runs once per entity on the page, and each run makes one
        // VinculoService lookup per proprietor; for example, 20 records with 2 proprietors each
        // cause 40 lookups.
        final Page<ImobiliarioItbiElogeoDTO> itbis = imobiliarioItbiService.findAll(page).map(this::entityToElogeoDTO);
        return ResponseEntity.ok(itbis);
    }

    @Operation(summary = "Retorna um itbi pelo campo IdSequencia")
    @GetMapping("/{id}")
    public ResponseEntity<ImobiliarioItbiElogeoDTO> findById(@PathVariable Long id) {
        // An empty result for the id becomes an EloValidationException that names the id.
        // Proprietors are resolved only when a record is found.
        ImobiliarioItbiElogeoDTO imobiliarioItbiElogeoDTO = imobiliarioItbiService.findById(id).map(this::entityToElogeoDTO)
                .orElseThrow( () -> new EloValidationException(String.format("Não foi possível encontrar o ITBI com o id '%d'.", id)));
        return ResponseEntity.ok(imobiliarioItbiElogeoDTO);
    }

    private ImobiliarioItbiElogeoDTO entityToElogeoDTO(final ImobiliarioItbi imobiliarioItbi){
        ImobiliarioItbiElogeoDTO imobiliario = ImobiliarioItbiElogeoDTO.from(imobiliarioItbi);

        // Appends to the list returned by the DTO's getProprietarios, so
        // ImobiliarioItbiElogeoDTO.from must leave that list non-null and modifiable. Proprietors
        // keep the iteration order of the entity's collection.
        imobiliarioItbi.getProprietarios().forEach(proprietarioItbi -> {
            // Resolves the vinculo value stored on the proprietor into a full Vinculo, which
            // ProprietarioItbiElogeoDTO.from combines with the proprietor.
            Vinculo vinculo = vinculoService.findOne(proprietarioItbi.getVinculo());
            imobiliario.getProprietarios().add(ProprietarioItbiElogeoDTO.from(proprietarioItbi, vinculo));
        });

        return imobiliario;
    }

}
