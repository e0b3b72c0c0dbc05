/*
 * Answers SIM-AM balance queries: the filter arrives as a validated JSON body on a POST, paging
 * comes from the query string, and ConsultaSaldoSimAmService builds the result page.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.dto.simam.ConsultaSaldoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.FiltroConsultaSaldoDTO;
import br.com.ralronex.tributos.service.simam.ConsultaSaldoSimAmService;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/saldo-sim-am")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class ConsultaSaldoSimAmResource {

    private final ConsultaSaldoSimAmService consultaSaldoSimAmService;

    @PostMapping("/consulta")
    public ResponseEntity<Page<? extends ConsultaSaldoSimAmDTO>> consultaSaldoSimAm(@RequestBody @Valid FiltroConsultaSaldoDTO dto,
                                                                                     Pageable pageable) {
        // The wildcard page type lets the service return a page of any ConsultaSaldoSimAmDTO
        // subtype without a cast here.
        return ResponseEntity.ok(consultaSaldoSimAmService.consultaSaldoSimAm(dto, pageable));
    }

}
