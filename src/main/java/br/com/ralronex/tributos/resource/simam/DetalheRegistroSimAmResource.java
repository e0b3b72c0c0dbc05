/*
 * Returns a paged detail view of one SIM-AM record, turning the numeric record type into a
 * TipoRegistroSimAm before asking DetalheRegistroSimAmService for the detail rows.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheRegistroSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.DetalheRegistroSimAmService;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/detalhe-registro-sim-am")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class DetalheRegistroSimAmResource {

    private final DetalheRegistroSimAmService detalheRegistroSimAmService;

    @GetMapping
    public ResponseEntity<Page<? extends DetalheRegistroSimAm>> getDetalhamentoRegistro(@RequestParam Long idRegistro,
                                                                                     @RequestParam Long tipoRegistroSimAm,
                                                                                     @RequestParam(required = false) Long tipoEnum,
                                                                                     Pageable pageable) {
        // tipoRegistroSimAm is a code resolved through TipoRegistroSimAm.getByCodigo, while
        // tipoEnum is optional and reaches the service as null when omitted. The wildcard page
        // type allows any DetalheRegistroSimAm subtype in the result.
        return ResponseEntity.ok(detalheRegistroSimAmService.getDetalhamento(idRegistro, TipoRegistroSimAm.getByCodigo(tipoRegistroSimAm), tipoEnum, pageable));
    }

}
