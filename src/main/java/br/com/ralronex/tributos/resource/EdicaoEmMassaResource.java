/*
 * Exposes mass editing of registrations through one filter DTO type, EdicaoEmMassaFiltroDTO. Two
 * search endpoints page through the records that match a filter. One returns
 * CadastroGeralEdicaoEmMassaDTO and the other CadastroGeralMobiliarioEdicaoEmMassaDTO. A PUT
 * applies an update chosen by a TipoEdicaoEmMassa value. Every endpoint delegates straight to
 * EdicaoEmMassaService, and its Spring Batch and Jackson exceptions pass through unchanged.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CadastroGeralEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralMobiliarioEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.service.EdicaoEmMassaService;

import com.fasterxml.jackson.core.JsonProcessingException;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/edicao-em-massa")
@RequiredArgsConstructor
public class EdicaoEmMassaResource {
    private final EdicaoEmMassaService edicaoEmMassaService;

    /**
     * Searches use POST so the filter can travel in the body. Spring still fills Pageable from the
     * page, size and sort query parameters.
     */
    @PostMapping("/search/imobiliario")
    public ResponseEntity<Page<CadastroGeralEdicaoEmMassaDTO>> findCadastrosImobiliarios(@RequestBody EdicaoEmMassaFiltroDTO search, final Pageable pageable) {
        return ResponseEntity.ok(this.edicaoEmMassaService.findCadastrosImobiliriosWithFilter(search, pageable));
    }

    /**
     * Same request shape as the imobiliario search, but routed to the service's mobiliario query
     * and DTO.
     */
    @PostMapping("/search/mobiliario")
    public ResponseEntity<Page<CadastroGeralMobiliarioEdicaoEmMassaDTO>> findCadastrosMobiliarios(@RequestBody EdicaoEmMassaFiltroDTO search, final Pageable pageable) {
        return ResponseEntity.ok(this.edicaoEmMassaService.findCadastrosMobiliriosWithFilter(search, pageable));
    }

    /**
     * Spring converts the tipo path segment to the enum by constant name. A value that matches no
     * constant fails before the service is called. The response is 200 with no body after
     * updateCadastros returns.
     */
    @PutMapping("/update/{tipo}")
    public ResponseEntity<Void> updateCadastros(@RequestBody EdicaoEmMassaFiltroDTO filtro, @PathVariable TipoEdicaoEmMassa tipo) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        this.edicaoEmMassaService.updateCadastros(filtro, tipo);
        return ResponseEntity.ok().build();
    }
}
