/*
 * Runs the calculation over HTTP. POST /api/calculo/tipo-requerimento validates the request body,
 * passes it to CalculoTipoRequerimentoService and returns the resulting item list with status 200.
 */
package br.com.ralronex.tributos.resource.requerimento;

import br.com.ralronex.tributos.dto.requerimento.CalculoTipoRequerimentoItemResultDTO;
import br.com.ralronex.tributos.dto.requerimento.CalculoTipoRequerimentoRequest;
import br.com.ralronex.tributos.service.requerimento.CalculoTipoRequerimentoService;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@RestController
@RequestMapping("/api/calculo/tipo-requerimento")
public class CalculoTipoRequerimentoResource {

    private final CalculoTipoRequerimentoService service;

    @PostMapping
    public ResponseEntity<List<CalculoTipoRequerimentoItemResultDTO>> calcular(
            @RequestBody @Valid CalculoTipoRequerimentoRequest request) {
        return ResponseEntity.ok(service.calcular(request));
    }

}
